package com.sellerex.titan.branchkeys;

/** The BuildConfig fields BranchIntegration reads, with placeholder keys for tests (no real Branch keys). */
public final class BuildConfig {
    public static final String branchKey = "key_live_placeholder_for_tests";
    public static final String branchKeyTest = "key_test_placeholder_for_tests";
}
