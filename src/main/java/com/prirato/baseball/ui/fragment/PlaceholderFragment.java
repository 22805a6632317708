/*
 * An empty BaseFragment subclass that adds nothing of its own.
 */
package com.prirato.baseball.ui.fragment;

public class PlaceholderFragment extends BaseFragment {
}
