package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView's IPickerViewData (not served here): an item a picker shows by
 * the text this returns.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
