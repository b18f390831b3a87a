// Stand-in for the billing library's purchase details: carries nothing here.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
