/*
 * Fills BnhooSActivity's view fields from a root view by resource id, with a type check on each.
 */
package lannetra.assistant.chenger.propors;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lannetra.assistant.chenger.R;

public class BnhooSActivity_ViewBinding<T extends BnhooSActivity> implements Unbinder {
    protected T target;

    /**
     * Each lookup fails with an error naming the field if its id is missing or has another view
     * type.
     */
    public BnhooSActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'buttonCancel'", ImageView.class);
        target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerLayout'", FrameLayout.class);
        target.bannerText = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'bannerText'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        // Only the target reference is cleared here; the activity's view fields keep their values.
        this.target = null;
    }
}
