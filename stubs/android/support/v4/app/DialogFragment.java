// Stand-in for the support library's DialogFragment: the support library is served only as AARs,
// which Maven keeps off the class path. The platform's DialogFragment does the real work, so a
// subclass is shown with the activity's fragmentManager.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
