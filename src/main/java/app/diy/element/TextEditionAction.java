/*
 * Callback run when an element's text-edit button is pressed.
 */
package app.diy.element;

public interface TextEditionAction {
    void perform();
}
