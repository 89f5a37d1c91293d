/*
 * Declares one callback that reports a selected item as an int.
 */
package app.diy.element.lock;

public interface PageSelectedListener {
    public void onPageSelected(int selectedItem);
}
