package com.torretro.android.core.fragment;

/**
 * Final class with no members; it holds no state and has no behavior.
 */
public final class AnalysisDrugListFragmentBackport {
}
