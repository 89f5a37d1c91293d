/*
 * Receives a confirm event and entered password strings; lock elements report passwords through
 * onPasswordEntered.
 */
package app.diy.element.lock;

public interface PasswordListener {
    void onConfirm();
    void onPasswordEntered(String password);
}
