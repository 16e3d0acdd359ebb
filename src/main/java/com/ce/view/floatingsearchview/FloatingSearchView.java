/*
 * Builds a floating search widget in code: a vertical column holding a rounded white bar (left
 * icon, single-line query field, hidden spinner, clear button) with a suggestion list below it.
 * The field's focus callback feeds handleFocusChange, which updates mIsFocused, swaps the left
 * icon, shows or hides the keyboard and the list, and tells the focus listener; setSearchFocused
 * drives the same path from code. A text watcher toggles the clear button and reports changes
 * against mOldQuery unless setSearchText has raised mSkipQueryChange. The inner adapter keeps its
 * own copy of the suggestions, and the list shows only while the bar is focused and has at least
 * one suggestion.
 */
package com.ce.view.floatingsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.view.R;
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestion;
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Search box that floats over a screen: a rounded bar with a left icon, the query field, a
 * progress spinner and a clear button (id clear_btn), and under it a list of suggestions that shows
 * while the bar has focus. Focus, query changes, search actions and suggestion taps are reported to
 * the listeners set on it.
 */
public class FloatingSearchView extends FrameLayout {

    /** Told when the search bar gains or loses focus. */
    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    /** Told when the text of the query field changes. */
    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    /** Told when a suggestion is tapped or the keyboard's search key is pressed. */
    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    /** Told when the left icon is tapped while the bar has no focus. */
    public interface OnLeftActionClickListener {
        void onLeftActionClick();
    }

    private final LinearLayout mSearchBar;
    private final ImageView mLeftAction;
    private final EditText mSearchInput;
    private final ProgressBar mProgress;
    private final ImageView mClearButton;
    private final RecyclerView mSuggestionsList;
    /**
     * Keeps its own copy of the suggestions; its item count decides whether the list may be shown.
     */
    private final SuggestionsAdapter mSuggestionsAdapter = new SuggestionsAdapter();

    private OnFocusChangeListener mFocusChangeListener;
    private OnQueryChangeListener mQueryChangeListener;
    private OnSearchListener mSearchListener;
    private OnLeftActionClickListener mLeftActionClickListener;

    /**
     * Focus state as this view last handled it; incoming focus events are compared with it so each
     * change is handled once.
     */
    private boolean mIsFocused;
    /**
     * Last text seen by the watcher and passed as oldQuery; it is updated on every change,
     * including unreported ones, so the next report starts from the real previous text.
     */
    private String mOldQuery = "";
    /** Set while the text is changed from code, so no query change is reported for it. */
    private boolean mSkipQueryChange;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes are converted from dp with the view's display density, e.g. at density 2.0 the
        // padding is 16px and each icon slot 80px.
        int padding = dp(8);
        int iconSize = dp(40);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column spans the full width and wraps its height, stacking the bar above the list.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSearchBar = new LinearLayout(context);
        mSearchBar.setOrientation(LinearLayout.HORIZONTAL);
        mSearchBar.setGravity(Gravity.CENTER_VERTICAL);
        mSearchBar.setPadding(padding, 0, padding, 0);
        GradientDrawable barBackground = new GradientDrawable();
        barBackground.setColor(Color.WHITE);
        barBackground.setCornerRadius(dp(4));
        mSearchBar.setBackground(barBackground);
        // The bar is a fixed 48dp tall and centers its children vertically.
        column.addView(mSearchBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        mLeftAction = new ImageView(context);
        mLeftAction.setImageResource(R.drawable.ic_baseline_search_24);
        mLeftAction.setContentDescription(context.getString(R.string.search));
        mLeftAction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mSearchBar.addView(mLeftAction, new LinearLayout.LayoutParams(iconSize, iconSize));

        mSearchInput = new EditText(context);
        mSearchInput.setSingleLine(true);
        // With no background of its own, the field shows the bar's rounded white shape behind it.
        mSearchInput.setBackground(null);
        // The search IME action is what the editor-action listener below reacts to.
        mSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        mSearchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Zero width with weight 1 makes the field take all the space the icons and spinner leave.
        mSearchBar.addView(mSearchInput, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        // GONE, so it takes no space until showProgress is called.
        mProgress.setVisibility(GONE);
        mSearchBar.addView(mProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));

        mClearButton = new ImageView(context);
        mClearButton.setId(R.id.clear_btn);
        mClearButton.setImageResource(R.drawable.close_or_clear);
        mClearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // INVISIBLE rather than GONE keeps its 40dp slot, so the field's width stays the same when
        // text appears or is cleared.
        mClearButton.setVisibility(INVISIBLE);
        mSearchBar.addView(mClearButton, new LinearLayout.LayoutParams(iconSize, iconSize));

        mSuggestionsList = new RecyclerView(context);
        mSuggestionsList.setLayoutManager(new LinearLayoutManager(context));
        mSuggestionsList.setAdapter(mSuggestionsAdapter);
        mSuggestionsList.setBackgroundColor(Color.WHITE);
        // Hidden until the bar gains focus while there is at least one suggestion.
        mSuggestionsList.setVisibility(GONE);
        column.addView(mSuggestionsList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSearchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skips events for a state already handled, since setSearchFocused may have called
                // handleFocusChange itself.
                if (hasFocus != mIsFocused) {
                    handleFocusChange(hasFocus);
                }
            }
        });

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                // The clear button follows every change, including text set from code.
                mClearButton.setVisibility(newQuery.length() > 0 ? VISIBLE : INVISIBLE);
                // Nothing is reported while setSearchText runs, nor when the text equals the
                // previous value, e.g. "abc" set over "abc".
                if (!mSkipQueryChange && mQueryChangeListener != null && !newQuery.equals(mOldQuery)) {
                    mQueryChangeListener.onSearchTextChanged(mOldQuery, newQuery);
                }
                mOldQuery = newQuery;
            }
        });

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter counts only on key-down; the key-up of the same press falls
                // through and returns false, so one press reports one search.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (mSearchListener != null) {
                        mSearchListener.onSearchAction(getQuery());
                    }
                    // Returning true consumes the action, so the IME does not apply its default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the text watcher, so the query listener hears the change to empty
                // text.
                mSearchInput.setText("");
            }
        });

        mLeftAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While focused the icon is the back arrow set in handleFocusChange, so a tap
                // drops focus; when unfocused, a listener takes the tap if set, otherwise the tap
                // focuses the bar.
                if (mIsFocused) {
                    setSearchFocused(false);
                } else if (mLeftActionClickListener != null) {
                    mLeftActionClickListener.onLeftActionClick();
                } else {
                    setSearchFocused(true);
                }
            }
        });
    }

    /**
     * The cast truncates toward zero, e.g. 1dp at density 1.5 becomes 1px and 4dp becomes 6px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The one place a focus change takes effect; the focus listener is told on every call, so
     * callers first check that the state really changed.
     */
    private void handleFocusChange(boolean focused) {
        mIsFocused = focused;
        mLeftAction.setImageResource(focused ? R.drawable.ic_search_back : R.drawable.ic_baseline_search_24);
        // The manager may be null, hence the null checks before each keyboard call.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            // An empty adapter keeps the list hidden even when focus arrives.
            mSuggestionsList.setVisibility(mSuggestionsAdapter.getItemCount() > 0 ? VISIBLE : GONE);
            if (imm != null) {
                imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
            }
            if (mFocusChangeListener != null) {
                mFocusChangeListener.onFocus();
            }
        } else {
            mSuggestionsList.setVisibility(GONE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
            }
            if (mFocusChangeListener != null) {
                mFocusChangeListener.onFocusCleared();
            }
        }
    }

    /**
     * Gives the search bar focus (showing the keyboard and the suggestions) or takes it away.
     */
    public void setSearchFocused(boolean focused) {
        // Returns early when already in the requested state, so listeners get no duplicate calls.
        if (focused == mIsFocused) {
            return;
        }
        if (focused) {
            // When the request succeeds, the field's focus callback runs handleFocusChange(true).
            mSearchInput.requestFocus();
            if (!mSearchInput.hasFocus()) {
                // Not focusable yet (e.g. not attached): the state still follows the request.
                handleFocusChange(true);
            }
        } else {
            // If the focus callback already ran handleFocusChange(false), mIsFocused is false and
            // the check below makes no second report.
            mSearchInput.clearFocus();
            if (mIsFocused) {
                handleFocusChange(false);
            }
        }
    }

    /** Takes the focus away from the search bar. */
    public void clearSearchFocus() {
        setSearchFocused(false);
    }

    public boolean isSearchBarFocused() {
        return mIsFocused;
    }

    public void setSearchHint(String hint) {
        mSearchInput.setHint(hint);
    }

    /**
     * Sets the query text without reporting it to the OnQueryChangeListener.
     */
    public void setSearchText(CharSequence text) {
        // The flag is up only around the setText call, so the watcher skips reporting this text
        // but still updates mOldQuery and the clear button.
        mSkipQueryChange = true;
        mSearchInput.setText(text);
        // Places the cursor at the end of the new text.
        mSearchInput.setSelection(mSearchInput.length());
        mSkipQueryChange = false;
    }

    /** The current query text. */
    public String getQuery() {
        return mSearchInput.getText().toString();
    }

    /** Empties the query field. */
    public void clearQuery() {
        // Unlike setSearchText, this goes to the query listener when the previous query was not
        // empty.
        mSearchInput.setText("");
    }

    /**
     * Replaces the suggestions shown under the bar; they show while the bar has focus.
     */
    public void swapSuggestions(List<? extends SearchSuggestion> suggestions) {
        mSuggestionsAdapter.setSuggestions(suggestions);
        // Visibility is recomputed here because handleFocusChange checks the count only when focus
        // arrives.
        mSuggestionsList.setVisibility(mIsFocused && mSuggestionsAdapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    public void clearSuggestions() {
        // An empty list hides the suggestions even while the bar is focused.
        swapSuggestions(new ArrayList<SearchSuggestion>());
    }

    /** Shows the spinner in the bar, e.g. while suggestions load. */
    public void showProgress() {
        mProgress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(GONE);
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mQueryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mSearchListener = listener;
    }

    public void setOnLeftActionClickListener(OnLeftActionClickListener listener) {
        mLeftActionClickListener = listener;
    }

    /**
     * Rows of the suggestion list: the suggestion's body with an icon for its type.
     */
    private class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.Holder> {

        /**
         * Filled by copying the caller's elements, so later changes to the caller's list are not
         * seen until setSuggestions runs again.
         */
        private final List<SearchSuggestion> mSuggestions = new ArrayList<>();

        void setSuggestions(List<? extends SearchSuggestion> suggestions) {
            mSuggestions.clear();
            // Null is treated like an empty list.
            if (suggestions != null) {
                mSuggestions.addAll(suggestions);
            }
            // Full refresh; no per-item changes are reported.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(8), dp(8), dp(8), dp(8));
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView body = new TextView(context);
            body.setPadding(dp(16), 0, 0, 0);
            body.setMaxLines(2);
            body.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 lets the text fill the row beside the 24dp icon, cut to two
            // lines with an ellipsis at the end.
            row.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new Holder(row, icon, body);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Final so the click listener below captures this row's suggestion; rebinding a
            // recycled row replaces that listener.
            final SearchSuggestion suggestion = mSuggestions.get(position);
            holder.body.setText(suggestion.getBody());
            SearchSuggestionType type = suggestion.getSearchSuggestionType();
            // Only History gets the history icon; every other type, null included, gets the search
            // icon.
            holder.icon.setImageResource(type == SearchSuggestionType.History
                    ? R.drawable.history_black : R.drawable.suggestion_icon_search);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchListener != null) {
                        mSearchListener.onSuggestionClicked(suggestion);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSuggestions.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView body;

            Holder(View itemView, ImageView icon, TextView body) {
                super(itemView);
                this.icon = icon;
                this.body = body;
            }
        }
    }
}
