/*
 * Passes one boolean outcome, isAgreed, back to the caller.
 */
package permissions.tools;

public interface ITipsResultCallback {
    void onResult(boolean isAgreed);
}
