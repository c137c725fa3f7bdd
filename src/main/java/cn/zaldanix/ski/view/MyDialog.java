/*
 * Builds a themed dialog that shows a message, an editable nickname field and up to two buttons.
 * Builder setters only store text and listeners and return the builder for chaining. Nothing is
 * inflated until create(), which inflates R.layout.dialog, fills its views from the stored values
 * and wires the buttons. A share click forwards to the caller's listener and then saves the edited
 * nickname to preferences, so the nickname typed in the dialog is kept after it closes.
 */
package cn.zaldanix.ski.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldanix.ski.R;
import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.utils.Ut;

/**
 * Dialog subclass with no behaviour of its own; the themed constructor is the one create() uses,
 * passing R.style.dialog.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyDialog(Context context) {
        super(context);
    }

    /**
     * 这里是多一个nickname
     */
    public static class Builder {
        private String message;
        private String nickName;
        private String title;
        private String btnShareText;
        private String btnCloseText;
        private OnClickListener btnShareClickListener;
        private OnClickListener btnCloseClickListener;
        private View contentView;

        /**
         * Used to resolve string resources in the int setters and to inflate and theme the dialog
         * in create().
         */
        Context context;
        /**
         * Root of the inflated dialog layout; null until create() runs, and replaced by each
         * further create().
         */
        View layout;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the layout from the latest create(), so callers can reach its views; before
         * create() it returns null.
         */
        public View getView() {
            return layout;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the string resource right away and stores the text, so a later setMessage call
         * overwrites it.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setNickName(String nickname) {
            this.nickName = nickname;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Setting share text is what keeps the share button visible. With a null listener the
         * button still shows, but clicking it neither calls back nor saves the nickname.
         */
        public Builder setbtnShare(int btnShareText, OnClickListener listener) {
            this.btnShareText = (String) context.getText(btnShareText);
            this.btnShareClickListener = listener;
            return this;
        }

        public Builder setbtnShare(String btnShareText, OnClickListener listener) {
            this.btnShareText = btnShareText;
            this.btnShareClickListener = listener;
            return this;
        }

        public Builder setbtnClose(int btnCloseText, OnClickListener listener) {
            this.btnCloseText = (String) context.getText(btnCloseText);
            this.btnCloseClickListener = listener;
            return this;
        }

        public Builder setbtnClose(String btnCloseText, OnClickListener listener) {
            this.btnCloseText = btnCloseText;
            this.btnCloseClickListener = listener;
            return this;
        }

        public MyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyDialog dialog = new MyDialog(context, R.style.dialog);
            // Inflated without a parent; addContentView then attaches it with full-width,
            // wrap-height params and 10-pixel side margins.
            layout = inflater.inflate(R.layout.dialog, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            dialog.addContentView(layout, params);
            // set the confirm button
            if (btnShareText != null) {
                ((Button) layout.findViewById(R.id.btnShare)).setText(btnShareText);
                // The whole click handler, including the nickname save, is installed only when a
                // listener was given.
                if (btnShareClickListener != null) {
                    ((Button) layout.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener runs first with BUTTON_POSITIVE. Then the
                            // current etNickname text is stored under PreferenceUtils.NICKNAME and
                            // logged. Nothing here dismisses the dialog, so the listener must do
                            // that if it is wanted.
                            btnShareClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            PreferenceUtils.save(PreferenceUtils.getCodePreferences(context).edit()
                                    .putString(PreferenceUtils.NICKNAME, ((EditText) layout.findViewById(R.id.etNickname)).getText().toString()));
                            Ut.dd("save nickName = " + ((EditText) layout.findViewById(R.id.etNickname)).getText().toString());

                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.btnShare).setVisibility(View.GONE);
            }
            // set the cancel button
            ((Button) layout.findViewById(R.id.btnClose)).setText(btnCloseText);
            // Unlike share, the close button is never hidden and always gets btnCloseText, even
            // when that is null. Its listener receives BUTTON_NEGATIVE and must dismiss the dialog
            // itself.
            if (btnCloseClickListener != null) {
                ((Button) layout.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCloseClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            ((EditText) layout.findViewById(R.id.etNickname)).setText(nickName);
            // A null message is shown as an empty string in the share content view.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.txtShareContent)).setText(message);
            } else {
                ((TextView) layout.findViewById(R.id.txtShareContent)).setText("");
            }

            // The same layout already added above is set as the content view before the dialog is
            // returned.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
