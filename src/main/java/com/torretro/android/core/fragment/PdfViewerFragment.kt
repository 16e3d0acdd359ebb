/*
 * Shows a PDF whose name reaches the fragment through the arguments that newInstance sets. Once
 * the view exists, setupView shows a loading state and resolves the name to a file on the IO
 * dispatcher. It then passes that file to monoPdfView, or shows an error state and a toast. The
 * binding is valid only between onCreateView and onDestroyView, and the loading coroutine is
 * scoped to that same view lifecycle.
 */
package com.torretro.android.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.databinding.FragmentPdfViewerBinding
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PdfViewerFragment : Fragment() {

    private var _binding: FragmentPdfViewerBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPdfViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onDestroyView() {
        // Must run before _binding is cleared, because the getter throws afterwards.
        binding.monoPdfView.close()
        _binding = null
        super.onDestroyView()
    }

    private fun setupView() {
        val pdfFileName = arguments?.getString(PDF_FILE_NAME_KEY)
        // The view lifecycle scope cancels this job when the view is destroyed, so a slow file
        // copy cannot later touch a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.monoPdfView.showLoading()
            runCatching {
                withContext(Dispatchers.IO) { resolvePdfFile(pdfFileName) }
            }
                .onSuccess { pdfFile ->
                    binding.monoPdfView.load(pdfFile) {
                        Toast.makeText(requireContext(), "Loading pdf file error", Toast.LENGTH_SHORT).show()
                    }
                }
                .onFailure {
                    // runCatching also catches cancellation, so rethrowing it keeps the coroutine
                    // cancelled instead of showing an error on a destroyed view.
                    if (it is CancellationException) throw it
                    binding.monoPdfView.showError()
                    Toast.makeText(requireContext(), "Loading pdf file error", Toast.LENGTH_SHORT).show()
                }
        }
    }

    // Uses the path directly if it exists, otherwise copies the asset of that name into the cache.
    private fun resolvePdfFile(fileName: String?): File {
        // A null or blank name throws IllegalArgumentException, which setupView turns into the
        // error state.
        require(!fileName.isNullOrBlank()) { "PDF file name is required" }

        val directFile = File(fileName)
        if (directFile.exists()) {
            return directFile
        }

        // Only the last path segment names the cache file, so assets "a/x.pdf" and "b/x.pdf" both
        // map to pdf/x.pdf. Each call copies the asset again and overwrites that file.
        val cachedFile = File(requireContext().cacheDir, "pdf/${File(fileName).name}")
        cachedFile.parentFile?.mkdirs()
        requireContext().assets.open(fileName).use { inputStream ->
            FileOutputStream(cachedFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
        return cachedFile
    }

    companion object {
        private const val PDF_FILE_NAME_KEY = "pdf_file_name"

        /**
         * A null name is stored as given and later fails the check in resolvePdfFile.
         */
        fun newInstance(pdfFileName: String?): PdfViewerFragment {
            return PdfViewerFragment().apply {
                arguments = Bundle().apply {
                    putString(PDF_FILE_NAME_KEY, pdfFileName)
                }
            }
        }
    }
}
