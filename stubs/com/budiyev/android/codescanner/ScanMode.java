// Stand-in for the code scanner's ScanMode: SINGLE stops the preview after one decode.
package com.budiyev.android.codescanner;

public enum ScanMode { SINGLE }
