/*
 * Downloads a database update as one HTTP stream and installs it. The stream holds a four-byte
 * big-endian header length, an XML header, the full database file bytes, a statement log, and then
 * each media file's bytes back to back. The class is its own SAX handler: parsing the header fills
 * in the section sizes, a last statement id and the media list. doUpdate walks the sections as
 * phases, writing each one to a temp file while a thread pool renames finished media files into
 * place. applyChanges then waits for the item's permission, swaps in the full file and replays the
 * logged statements in one SQLite transaction.
 */
package com.torretro.android.core.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;
import android.util.Log;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpException;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateOperation extends DefaultHandler {
	/**
	 * Set from the header sizes and the media count once the XML header is parsed.
	 */
	private enum UpdateType {
		NoUpdate, FullUpdate, PartialUpdate, MediaUpdate, FullPartialUpdate, FullMediaUpdate, PartialMediaUpdate, FullPartialMediaUpdate
	}

	/**
	 * Phases in stream order; ApplyingUpdatePhase is entered only by applyChanges, after the read
	 * loop ends.
	 */
	private enum UpdatePhase {
		HeaderSizePhase, HeaderXMLPhase, FullDataUpdatePhase, PartialDataUpdatePhase, MediaUpdatePhase, ApplyingUpdatePhase
	}

	/**
	 * Full file bytes plus statement log bytes; zero means the header announced no data update.
	 */
	private int mTotalDataSize;
	/**
	 * Byte length of the full database section, from the fullFileSize attribute; 0 when missing or
	 * unparsable.
	 */
	private int mFullSize;
	/**
	 * Byte length of the statement log section, from the dmlSize attribute; also the denominator
	 * for apply progress.
	 */
	private int mPartialSize;
	/**
	 * From the laststatementId attribute; when positive it is stored after replay in place of the
	 * counted id.
	 */
	private int mLastStatement;
	/**
	 * Sum of the size attribute of every media element parsed.
	 */
	private int mMediaSize;
	/**
	 * Position in mMediaFiles of the entry being received; the loop may stop only once it reaches
	 * the end.
	 */
	private int mMediaIndex;
	
	/**
	 * Set only when the full phase runs: target path plus ".full.tmp".
	 */
	private String mTempFullFileName;
	private String mTempPartialFileName;
	private String mProductCode;
	private Context mContext;
	private List<MediaInfo> mMediaFiles;
	/**
	 * Relative parent directories of the media names, created under the media root before any
	 * media bytes arrive.
	 */
	private HashSet<String> mParentDirectories;
	private UpdateService mUpdateService;
	private InputStream mHttpResponse;
	private Long mContentLength;
	private AccountManager mAccountManager;
	private LexiApplication mApplication;

	private double mFullProgress = 0;
	private double mPartialProgress = 0;
	private double mMediaProgress = 0;
	private double mApplyProgress = 0;
	private double mTotalProgress = 0;
	private long mFullBytesReceieved;
	private long mPartialBytesReceived;
	private long mMediaBytesReceived;
	private long mStatementBytesApplied;
	private long mTotalUpdateSize;
	private long mBytesReceived;

	private UpdatableDatabase mUpdateItem;
	private UpdateType mUpdateType;
	private UpdatePhase mUpdatePhase;
	/**
	 * Runs the media rename tasks; a new cached pool is made for each doUpdate run.
	 */
	private ExecutorService mExecutorService;
	
	public UpdateOperation(AccountManager accountManager,
			LexiApplication application, UpdateService updateService) {
		mAccountManager = accountManager;
		mApplication = application;
		mContext = application.getApplicationContext();
		mUpdateService = updateService;
	}

	/**
	 * Picks the storage root from the notes database setting and checks free space against the
	 * item's announced size. It then builds the request URL from the product code, last statement
	 * id, version, media timestamp and device id, and hands a 200 response to doUpdate.
	 */
	public void startUpdate(UpdatableDatabase item) throws IOException, HttpException
	{
		StringBuilder urlString = new StringBuilder();
		long freeSpace = 0;
		String fileName = null;
		
		boolean useSDCard = mAccountManager.getNotesDb().getFileStorage();
		mAccountManager.stopDeleteTasks();

		mUpdateItem = item;
		mProductCode = mUpdateItem.getProductCode();
		
		// When SD storage is chosen but no card is present, fileName stays null and freeSpace
		// stays 0, so the space check rejects any size of zero or more.
		if (useSDCard) {
			if (ActivityUtils.isSdPresent()) {
				String fileSDPath = mAccountManager.getSDCardPath();
				fileName = fileSDPath + mProductCode;
				StatFs stats = new StatFs(fileSDPath);
				// The cast to long before multiplying keeps large volumes from overflowing int:
				// 4,000,000 blocks × 4096 bytes is about 16 GB.
				freeSpace = (long)stats.getAvailableBlocks() * stats.getBlockSize();
			}
		} else {
			String internalPath = mAccountManager.getInternalPath();
			fileName = internalPath + mProductCode;
			StatFs stats = new StatFs(internalPath);
			freeSpace = (long)stats.getAvailableBlocks() * stats.getBlockSize();
		}

		if (mUpdateItem.getSize() >= freeSpace) {
			throw new IOException("Insufficient space to download file.");
		}

		urlString.append(mContext.getString(R.string.update_server));
		urlString.append("rest-webapp/rest/update/v3?");
		urlString.append("&db=").append(
				URLEncoder.encode(mProductCode, "UTF-8"));
		urlString.append("&s=").append(
				URLEncoder.encode(String.valueOf(mUpdateItem.getLastStatementId()),
						"UTF-8"));
		urlString.append("&v=").append(
				URLEncoder.encode(String.valueOf(mUpdateItem.getVersion()),
						"UTF-8"));
		urlString.append("&mediats=").append(
				URLEncoder.encode(String.valueOf(mUpdateItem.getMediatimestamp()),
						"UTF-8"));
		urlString.append("&device=").append(
				URLEncoder.encode(mAccountManager.getDeviceId(),
						"UTF-8"));

		// Reset before the request because startElement adds media entries into this list.
		mUpdateType = UpdateType.NoUpdate;
		mMediaFiles = new ArrayList<MediaInfo>();
		HttpRequest request = new HttpRequest(mApplication);
		mHttpResponse = request.getHttpStream(urlString.toString());
		mContentLength = request.getContentLength();
		
		// doUpdate's finally is what normally closes the response, so this path must close it
		// itself before throwing the status code.
		if (request.getResponseCode() != 200) {
			Log.w("Lexicomp",
					String.format("Server responsed with %d", request.getResponseCode()));
			mHttpResponse.close();
			throw new HttpException(Integer.toString(request.getResponseCode()));
		} else {
			doUpdate(fileName);
		}
	}
	
	/**
	 * Bytes accumulate in dataOut. Each phase takes what it needs and copies any leftover into a
	 * fresh buffer for the next phase. The loop ends when the stream is exhausted, the buffer is
	 * empty and every media entry is handled, or the service is canceled. Remaining renames are
	 * then awaited before changes are applied.
	 */
	private void doUpdate(String fileName) throws IOException {
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int dataSize = 0;
		int readSize = 0;
		int headerSize = 0;

		FileOutputStream fileStream = null;
		List<Future<?>> mediaTasks = new ArrayList<Future<?>>();

		// Counters restart per run; progress is computed from them against sizes parsed later from
		// the header.
		mBytesReceived = 0;
		mFullBytesReceieved = 0;
		mPartialBytesReceived = 0;
		mMediaBytesReceived = 0;
		mMediaIndex = 0;
		mStatementBytesApplied = 0;
		mLastStatement = 0;

		mUpdatePhase = UpdatePhase.HeaderSizePhase;

		mExecutorService = Executors.newCachedThreadPool();
		mUpdateItem.setStatusCode(10);
		
		try {
			readLoop:
			do {
				readSize = mHttpResponse.read(data);	
	
				// Even after end of stream the loop keeps going while bytes are buffered or media
				// remain, so phases can drain data already read.
				if ((readSize <= -1 && dataOut.size() <= 0 && mMediaIndex >= mMediaFiles.size()) || mUpdateService.isCanceled()) {
					break;
				}

				// At end of stream outside the media phase, the phase still needs 4 bytes,
				// headerSize bytes, or the remaining dataSize. For example, if 200 statement log
				// bytes are still expected, reaching end of stream throws.
				if (readSize <= -1 && mUpdatePhase != UpdatePhase.MediaUpdatePhase
						&& dataOut.size() < (mUpdatePhase == UpdatePhase.HeaderSizePhase ? 4
								: mUpdatePhase == UpdatePhase.HeaderXMLPhase ? headerSize : dataSize)) {
					throw new IOException("Update stream ended early.");
				}

				// A read can return 0; only positive counts are buffered.
				if (readSize > 0) {
					dataOut.write(data, 0, readSize);
				}

				switch (mUpdatePhase) {
				case HeaderSizePhase:
					if (dataOut.size() >= 4) {
						byte[] bytes = dataOut.toByteArray();
						// Big-endian decode: bytes 00 00 01 2C give 256 + 44 = 300 header bytes.
						headerSize = ((bytes[0]) << 24) + ((bytes[1] & 0xFF) << 16)
								+ ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
						dataOut.close();
						mBytesReceived = 4;
						mUpdatePhase = UpdatePhase.HeaderXMLPhase;						
						dataOut = new ByteArrayOutputStream();
						// Any bytes after the length prefix already belong to the XML header.
						dataOut.write(bytes, 4, bytes.length - 4);
					}
					break;
				case HeaderXMLPhase:	
					// Waits until the whole XML header is buffered, which may take several reads.
					if (dataOut.size() >= headerSize) {
						ByteArrayOutputStream xmlHeaderBytes = new ByteArrayOutputStream();
						// Only the first headerSize bytes are XML; the rest is body data handled
						// below.
						xmlHeaderBytes.write(dataOut.toByteArray(), 0, headerSize);
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						// Parsing calls back into startElement, which fills the sizes,
						// mLastStatement and mMediaFiles used right after.
						xr.setContentHandler(this);
						// External entities are never fetched
						xr.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						xr.parse(new InputSource(new ByteArrayInputStream(xmlHeaderBytes
								.toByteArray())));

						// Every media name must resolve inside the media root before any directory
						// is made or file written. A single name such as "../x" aborts the whole
						// update.
						if (mMediaFiles != null) {
							for (MediaInfo media : mMediaFiles) {
								if (!isInsideMediaPath(media.getName())) {
									throw new IOException(String.format("invalid media file name %s",
											media.getName()));
								}
							}
						}

						if (mParentDirectories != null) {
							for (String parentDirectory : mParentDirectories) {
								File f = new File(mUpdateItem.getMediaFile(String.format("%s", parentDirectory)));
								if(!f.exists()) f.mkdirs();
							}
						}
						
						mTotalDataSize = mFullSize + mPartialSize;
						int mediaFilesSize = 0;

						if (mMediaFiles != null) {
							mediaFilesSize = mMediaFiles.size();
						}

						// Media alone never sets a type here: with both sizes 0 the result is
						// NoUpdate even if media are listed. For example, full 1000, partial 0 and
						// three media give FullMediaUpdate.
						if (mTotalDataSize == 0) {
							mUpdateType = UpdateType.NoUpdate;
						} else if (mFullSize > 0 && mPartialSize > 0
								&& mediaFilesSize > 0) {
							mUpdateType = UpdateType.FullPartialMediaUpdate;
						} else if (mFullSize > 0 && mPartialSize > 0
								&& mediaFilesSize == 0) {
							mUpdateType = UpdateType.FullPartialUpdate;
						} else if (mFullSize > 0 && mPartialSize == 0
								&& mediaFilesSize > 0) {
							mUpdateType = UpdateType.FullMediaUpdate;
						} else if (mFullSize > 0 && mPartialSize == 0
								&& mediaFilesSize == 0) {
							mUpdateType = UpdateType.FullUpdate;
						} else if (mFullSize == 0 && mPartialSize > 0
								&& mediaFilesSize == 0) {
							mUpdateType = UpdateType.PartialUpdate;
						} else if (mFullSize == 0 && mPartialSize > 0
								&& mediaFilesSize > 0) {
							mUpdateType = UpdateType.PartialMediaUpdate;
						} else if (mFullSize == 0 && mPartialSize > 0
								&& mediaFilesSize > 0) {
							mUpdateType = UpdateType.MediaUpdate;
						}
						
						mBytesReceived += headerSize;
						dataSize = mFullSize;
						// Progress denominator is the body length. For example, content length
						// 10,304 with a 300-byte header gives 10,000.
						mTotalUpdateSize = mContentLength - headerSize - 4;

						// Starts at the first section with a nonzero size; later transitions are
						// fixed, full to partial to media.
						if (mFullSize > 0) {
							mUpdatePhase = UpdatePhase.FullDataUpdatePhase;
						} else if (mPartialSize > 0) {
							mUpdatePhase = UpdatePhase.PartialDataUpdatePhase;
							dataSize = mPartialSize;
						} else if (mMediaFiles != null && mMediaFiles.size() > 0) {
							mUpdatePhase = UpdatePhase.MediaUpdatePhase;
							dataSize = mMediaSize;
						}

						// Leftover body bytes are copied into a fresh buffer so the next phase
						// starts at offset 0.
						if (dataOut.size() > headerSize) {
							byte[] bytesLeftOver = dataOut.toByteArray();
							int leftOverLength = dataOut.size() - headerSize;
							dataOut.close();
							dataOut = new ByteArrayOutputStream();
							dataOut.write(bytesLeftOver, headerSize, leftOverLength);
						} else {
							dataOut = new ByteArrayOutputStream();
						}
						setProgress();
					}
					break;
				// Streams the full file to its temp file. Once the buffer holds at least the
				// remaining count, exactly that many bytes are written and the rest is carried on.
				// For example, with 100 remaining and 2048 buffered, 100 are written and 1948
				// carried.
				case FullDataUpdatePhase:
					if (fileStream == null) {
						mTempFullFileName = String.format("%s.full.tmp", fileName);
						fileStream = new FileOutputStream(mTempFullFileName);
					}

					if (dataOut.size() < dataSize) {
						fileStream.write(dataOut.toByteArray());
						dataSize -= dataOut.size();
						mBytesReceived += dataOut.size();
						mFullBytesReceieved += dataOut.size();
						dataOut.close();
						dataOut = new ByteArrayOutputStream();
					} else {
						fileStream.write(dataOut.toByteArray(), 0, dataSize);
						fileStream.close();
						fileStream = null;
						mBytesReceived += dataSize;
						mFullBytesReceieved += dataSize;
						byte[] bytesLeftOver = dataOut.toByteArray();
						int leftOverLength = dataOut.size() - dataSize;
						dataOut.close();
						dataOut = new ByteArrayOutputStream();
						dataOut.write(bytesLeftOver, dataSize, leftOverLength);
						// Always moves to the partial phase. With a partial size of 0, that phase
						// closes at once on its first pass.
						mUpdatePhase = UpdatePhase.PartialDataUpdatePhase;
						dataSize = mPartialSize;
					}

					setProgress();
					break;
				// Same scheme as the full phase, writing the statement log to its own temp file
				// and then handing over to media.
				case PartialDataUpdatePhase:
					if (fileStream == null) {
						mTempPartialFileName = String.format("%s.partial.tmp", fileName);
						fileStream = new FileOutputStream(mTempPartialFileName);
					}

					if (dataOut.size() < dataSize) {
						fileStream.write(dataOut.toByteArray());
						dataSize -= dataOut.size();
						mBytesReceived += dataOut.size();
						mPartialBytesReceived += dataOut.size();
						dataOut.close();
						dataOut = new ByteArrayOutputStream();
					} else {
						fileStream.write(dataOut.toByteArray(), 0, dataSize);
						fileStream.close();
						fileStream = null;
						mBytesReceived += dataSize;
						mPartialBytesReceived += dataSize;
						byte[] bytesLeftOver = dataOut.toByteArray();
						int leftOverLength = dataOut.size() - dataSize;
						dataOut.close();
						dataOut = new ByteArrayOutputStream();
						dataOut.write(bytesLeftOver, dataSize, leftOverLength);
						mUpdatePhase = UpdatePhase.MediaUpdatePhase;
						dataSize = mMediaSize;
					}

					setProgress();
					break;
				// Media entries are consumed in header order. Each entry's size is decremented as
				// chunks arrive, so getSize means the bytes still owed.
				case MediaUpdatePhase:
					mUpdateItem.setStatusCode(9);
					MediaInfo currentMedia = mMediaFiles.get(mMediaIndex);
					
					// Entries of size 0 are removed from disk
					while (currentMedia.getSize() == 0 && mMediaIndex < mMediaFiles.size()) {
						String path = mUpdateItem.getMediaFile(String.format("%s", currentMedia.getName()));
						File f = new File(path);
						
						if (f.exists()) {
							if((!f.delete())) {
								Log.e("Lexicomp", String.format("error deleting file %s",
										path));
								throw new IOException(String.format("error deleting file %s",
										path));
							}
						}
						
						// The timestamp advances per entry. Every 150th index (0, 150, 300…) waits
						// for pending renames and then persists it, so each write comes after
						// every rename submitted so far.
						mUpdateItem.setMediaTimestamp(currentMedia.getTimestamp());
						final int mediaIndexFinal = mMediaIndex;
						if (mediaIndexFinal % 150 == 0) {
							awaitMediaTasks(mediaTasks);
							mUpdateItem.writeMediaTimestamp();
						}
						
						setProgress();
						mMediaIndex++;
						if(mMediaIndex < mMediaFiles.size()) {
							currentMedia = mMediaFiles.get(mMediaIndex);
						}
					}

					if (mMediaIndex < mMediaFiles.size()) {
						// Bytes go to "<name>.tmp" in the media directory and are renamed to the
						// real name only once complete.
						final String tempFileName = String.format("%s.tmp", currentMedia.getName());
						final String temp = mUpdateItem.getMediaFile(tempFileName);
	
						if (fileStream == null) {
							fileStream = new FileOutputStream(temp);
						}
	
						// Partial chunk: for example, an entry of 5000 with 2048 buffered writes
						// 2048 and leaves 2952 owed.
						if (dataOut.size() < currentMedia.getSize()
								&& dataOut.size() != 0) {
							fileStream.write(dataOut.toByteArray());
							currentMedia
									.setSize(currentMedia.getSize() - dataOut.size());
							mBytesReceived += dataOut.size();
							mMediaBytesReceived += dataOut.size();
							dataOut.close();
							dataOut = new ByteArrayOutputStream();
						} else if (dataOut.size() == 0) {
							break readLoop;
						} else {
							// Final chunk: writes exactly the bytes still owed; any extra bytes
							// start the next entry.
							fileStream.write(dataOut.toByteArray(), 0, (int) currentMedia.getSize());
							fileStream.close();
							fileStream = null;

							final int mediaIndexFinal = mMediaIndex;
							final MediaInfo currentMediaFinal = currentMedia;
							final UpdatableDatabase database = mUpdateItem;
							
							// Replaces the old file off the read thread. Delete and rename
							// failures are only logged, so awaiting the task does not raise them.
							Future<?> task = mExecutorService.submit(new Runnable() {
								@Override
								public void run() {
									final String path = database.getMediaFile(String.format("%s", currentMediaFinal.getName()));
									File file = new File(path);
									if (file.exists()) {
										if(!file.delete()) {
											Log.e("Lexicomp", String.format("error deleting file %s", path));
										}
									}
									File tempFile = new File(temp);
									if(!tempFile.renameTo(new File(path))) {
										Log.e("Lexicomp", String.format("error renaming file from %s to %s", 
												temp, path));
									}
								}
	
							});
	
							mediaTasks.add(task);
							mUpdateItem.setMediaTimestamp(currentMedia.getTimestamp());
							if (mediaIndexFinal % 150 == 0) {
								awaitMediaTasks(mediaTasks);
								mUpdateItem.writeMediaTimestamp();
							}
							mMediaIndex++;
							// getSize is now only the final chunk, since earlier chunks were
							// already counted when written.
							mBytesReceived += currentMedia.getSize();
							mMediaBytesReceived += currentMedia.getSize();
							setProgress();
	
							if (dataOut.size() - (int) currentMedia.getSize() <= 0) {
								dataOut = new ByteArrayOutputStream();
							} else {
								int size = (int)currentMedia.getSize();
								byte[] bytesLeftOver = dataOut.toByteArray();
								int leftOverLength = dataOut.size() - size;								
								dataOut.close();
								currentMedia.setSize(0);
								dataOut = new ByteArrayOutputStream();
								dataOut.write(bytesLeftOver, size, leftOverLength);
							}
						}
					}
					break;
				case ApplyingUpdatePhase:
					break;
				}
			} while (true);

			// Renames must finish before applying. A task exception arrives as ExecutionException
			// and is rethrown below as IOException.
			awaitMediaTasks(mediaTasks);

			if (!mUpdateService.isCanceled()) {
				applyChanges();
			}
		} catch (IOException e) {
			Log.e("Lexicomp", String.format("Error: %s", e.getMessage()));
			throw e;
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.e("Lexicomp", String.format("General Exception: %s %s", e.getMessage(), sw.toString()));
			throw new IOException(e.getMessage());
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException eC) {
				}
			}
			finishUpdating();
		}
	}

	/**
	 * Both paths are canonicalized, resolving ".." and links. The base gets a trailing separator
	 * so that a sibling such as "media2/x" is not accepted under "media".
	 */
	private boolean isInsideMediaPath(String name) throws IOException {
		String base = new File(mUpdateItem.getMediaFilePath()).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		String target = new File(mUpdateItem.getMediaFile(String.format("%s", name))).getCanonicalPath();
		return target.startsWith(base);
	}

	/**
	 * Waits on each task in submission order and clears the list, so the next checkpoint waits
	 * only on newer tasks.
	 */
	private void awaitMediaTasks(List<Future<?>> tasks) throws InterruptedException, ExecutionException {
		for (Future<?> task : tasks) {
			task.get();
		}
		tasks.clear();
	}

	/**
	 * Each phase fraction is capped at 1. The total weights bytes received at 75% and apply
	 * progress at 25%: 5,000 of 10,000 bytes with nothing applied gives 0.375.
	 */
	private void setProgress() {
		if (mUpdatePhase == UpdatePhase.FullDataUpdatePhase) {
			mFullProgress = ((double) mFullBytesReceieved / mFullSize > 1) ? 1
					: (double) mFullBytesReceieved / mFullSize;
		} else if (mUpdatePhase == UpdatePhase.PartialDataUpdatePhase) {
			mPartialProgress = ((double) mPartialBytesReceived / mPartialSize > 1) ? 1
					: (double) mPartialBytesReceived / mFullSize;
		} else if (mUpdatePhase == UpdatePhase.MediaUpdatePhase) {
			mMediaProgress = ((double) mMediaBytesReceived / mMediaSize > 1) ? 1
					: (double) mMediaBytesReceived / mMediaSize;
		} else if (mUpdatePhase == UpdatePhase.ApplyingUpdatePhase) {
			mApplyProgress = ((double) mStatementBytesApplied / mPartialSize > 1) ? 1
					: (double) mStatementBytesApplied / mPartialSize;
		}

		mTotalProgress = ((double)mBytesReceived / mTotalUpdateSize) * .75 + mApplyProgress * .25;
		mUpdateItem.setProgress(mTotalProgress);
	}

	/**
	 * Blocks on the item's monitor. If fireApplyUpdatePermission returns true it waits for a
	 * notify, and it loops until isAllowToApplyUpdate is true; an interrupt is printed and the
	 * check repeats. The full file is installed before the statements are replayed.
	 */
	private void applyChanges() throws IOException {
		synchronized (mUpdateItem) {
			do {
				try {
					if (mUpdateItem.fireApplyUpdatePermission()) {
						mUpdateItem.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!mUpdateItem.isAllowToApplyUpdate());
		}

		if (!mUpdateService.isCanceled()) {
			mUpdatePhase = UpdatePhase.ApplyingUpdatePhase;
	
			if (mFullSize > 0 && !mTempFullFileName.equals("")) {
				applyFullUpdateFile();
			}
	
			if (mPartialSize > 0 && !mTempPartialFileName.equals("")) {
				applyPartialUpdateFile();
			}
		}
	}
	
	/**
	 * Replays the temp statement log record by record, numbering statements from the stored last
	 * id plus one, all in one transaction. It commits only when not canceled, then deletes the
	 * temp file.
	 */
	private void applyPartialUpdateFile() throws IOException {
		SQLiteDatabase dbHandle = null;
		InputStream input = null;
		int batchTransactionNum = 0;

		mUpdateItem.setStatusCode(8);

		try {
			input = new FileInputStream(mTempPartialFileName);
			UpdatableDatabase db = mUpdateItem;
			
			if (db != null) {
				int lastStatementId = mUpdateItem.getLastStatementId();
				dbHandle = db.getDb();
				dbHandle.beginTransaction();
				// Each record: two skipped bytes, the statement length in digits, '*', one skipped byte, then the statement
				while (input.skip(2) != -1) {
					if (mUpdateService.isCanceled()) {
						break;
					}
					
					int read = -1;
					boolean foundStartOfSize = false;
					long offset = 2;
					byte[] bytes = null;
					StringBuffer bytesBuffer = new StringBuffer();

					// Reads one byte at a time, collecting the decimal length digits until the '*'
					// marker.
					while ((read = input.read(bytes = new byte[1], 0, bytes.length)) != -1) {
						String startOfSize = new String(bytes);
						if ("*".equals(startOfSize)) {
							foundStartOfSize = true;
							input.skip(1);
							break;
						}
						bytesBuffer.append(startOfSize);
						offset += read;
					}

					if (read == -1) {
						break;
					}

					if (!foundStartOfSize) {
						throw new IOException(String.format(
								"bad dml log. can't parse : %s"
										+ String.valueOf(bytes) != null ? String
										.valueOf(bytes) : " null"));
					}
					// For example, digits "12" allocate 12 bytes for the statement text.
					byte[] statementBytes = new byte[Integer.parseInt(bytesBuffer.toString())];
					StringBuilder statBuffer = new StringBuilder();
					if ((read = input.read(statementBytes, 0, statementBytes.length)) != -1) {
						statBuffer.append(new String(statementBytes));						

						// Ids are sequential: a stored id of 40 and three statements give 41, 42
						// and 43.
						lastStatementId++;
						// A rejected statement throws; the finally block then ends the transaction
						// without marking it successful.
						if (!db.applyStatement(lastStatementId, statBuffer.toString())) {
							throw new IOException(String.format("failed to apply statement %d", lastStatementId));
						}
						mStatementBytesApplied += statBuffer.length();
						setProgress();
					} else {
						throw new IOException(
								String.format(
										"bad dml log. can't parse : %s",
										statementBytes != null ? String.valueOf(statementBytes) : " null"));
					}
				}

				// The header's value overrides the counted id when positive.
				if (mLastStatement > 0) {
					Log.i("Lexicomp", "Last Statement: " + mLastStatement);
					db.updateLastStatementId(mLastStatement);
				}

				if (!mUpdateService.isCanceled()) {
					dbHandle.setTransactionSuccessful();
					Log.i("Lexicomp",String.format("[%d] after transaction: %s", batchTransactionNum, db.getLastStatementId()));
					db.analyze();
				}
				// Commits if marked successful, otherwise rolls back; the temp file is deleted in
				// both cases.
				dbHandle.endTransaction();
				new File(mTempPartialFileName).delete();
			}
		} catch (IOException e) {
			ActivityUtils.logError(e);
			throw new IOException(e.getMessage());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception eC) {
				}
			}

			setProgress();
			// Still in a transaction only when an exception skipped the endTransaction above.
			if (dbHandle != null && dbHandle.inTransaction()) {
				dbHandle.endTransaction();
			}
		}
	}

	/**
	 * Called from applyChanges after the phase is set to ApplyingUpdatePhase. It hands the temp
	 * path to replaceFile when the file exists and then persists the media timestamp.
	 */
	private void applyFullUpdateFile() throws IOException {
		mUpdateItem.setStatusCode(5);
	
		if ((mUpdatePhase == UpdatePhase.MediaUpdatePhase || mUpdatePhase == UpdatePhase.ApplyingUpdatePhase)
				&& mTempFullFileName != "") {
			File temp = new File(mTempFullFileName);

			if (temp.exists()) {
				mUpdateItem.replaceFile(mTempFullFileName);
			}
			mUpdateItem.writeMediaTimestamp();
		}
	}

	/**
	 * Called from doUpdate's finally, so the response stream is closed on every doUpdate exit.
	 */
	private void finishUpdating() throws IOException {
		mHttpResponse.close();		
	}

	/**
	 * SAX callback during header parsing. For "data", each size attribute that is missing or not
	 * an integer becomes 0. "medialist" clears the list, ensures the media root exists and starts
	 * a new directory set. A bad size or timestamp on "media" throws out of the parse.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("data")) {
			String fullSizeStr = attributes.getValue("fullFileSize");
			
			try {
				mFullSize = Integer.parseInt(fullSizeStr);
			} catch (NumberFormatException e) {
				Log.e("Lexicomp", String.format("error parsing String(%s) to long", fullSizeStr));
				mFullSize = 0;
			}

			String partialSizeStr = attributes.getValue("dmlSize");
			
			try {
				mPartialSize = Integer.parseInt(partialSizeStr);
			} catch (NumberFormatException e) {
				Log.e("Lexicomp", String.format("error parsing String(%s) too long", partialSizeStr));
				mPartialSize = 0;
			}

			String laststatementId = attributes.getValue("laststatementId");
			
			try {
				mLastStatement = Integer.parseInt(laststatementId);
			} catch (NumberFormatException e) {
				Log.e("Lexicomp", String.format("error parsing String(%s) too long", laststatementId));
				mLastStatement = 0;
			}
		}

		if (localName.equalsIgnoreCase("medialist")) {
			mMediaFiles.clear();
						
			String mediaPath = mUpdateItem.getMediaFilePath();
			File file = new File(mediaPath);
			
			if (!file.exists()) {
				file.mkdirs();
			}
			
			mParentDirectories = new HashSet<String>();
		}

		if (localName.equalsIgnoreCase("media")) {
			MediaInfo info = new MediaInfo();
			info.setName(attributes.getValue("name"));
			info.setSize(Long.parseLong(attributes.getValue("size")));
			
			mMediaSize += info.getSize();
			info.setTimestamp(Long.parseLong(attributes.getValue("timestamp")));

			// The parent is every path segment but the last: "a/b/c.png" gives "a/b", and "c.png"
			// gives "", the media root itself.
			String[] parentDirectories = info.getName().split("/");
			String parentDirectory = "";

			for (int i = 0; i < parentDirectories.length - 1; i++) {
				if (i == parentDirectories.length - 2) {
					parentDirectory += String.format("%s",
							parentDirectories[i]);
				} else {
					parentDirectory += String.format("%s/",
							parentDirectories[i]);
				}
			}

			if (!mParentDirectories.contains(parentDirectory)) {
				mParentDirectories.add(parentDirectory);
			}

			mMediaFiles.add(info);
		}
	}

	/**
	 * One media entry from the header. Its size is reduced during download to the bytes still
	 * owed.
	 */
	private static class MediaInfo {
		private String mName = null;
		private long mTimestamp = 0;
		private long mSize = 0;

		public MediaInfo() {
		}

		public void setName(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		public void setSize(long size) {
			mSize = size;
		}

		public long getSize() {
			return mSize;
		}

		public void setTimestamp(long timestamp) {
			mTimestamp = timestamp;
		}

		public long getTimestamp() {
			return mTimestamp;
		}
	}
}
