/*
 * Stand-in for the design library's Snackbar, which no registry serves. It shows its text at the
 * bottom of the screen content that holds the view it was made on, in a TextView with the id
 * "snackbar_text", and takes it away after its duration.
 */
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {

    public static final int LENGTH_SHORT = -1;

    private final View anchor;
    private final FrameLayout view;
    private final int duration;

    private Snackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.duration = duration;
        view = new FrameLayout(anchor.getContext());
        TextView textView = new TextView(anchor.getContext());
        textView.setId(anchor.getResources().getIdentifier("snackbar_text", "id", anchor.getContext().getPackageName()));
        textView.setText(text);
        textView.setPadding(24, 24, 24, 24);
        view.addView(textView);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        View content = anchor;
        while (content.getId() != android.R.id.content && content.getParent() instanceof View) {
            content = (View) content.getParent();
        }
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) anchor.getRootView();
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }
}
