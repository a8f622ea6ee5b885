/*
 * Loads the share-app mail template and passes its subject and plain-text body to ShareHelper; the
 * boolean tells whether sharing was started.
 */
package com.evnotra.aao;

import android.content.Context;
import android.text.Html;

import com.evnotra.aao.data.sync.provider.MailTemplateEndpoint;
import com.evnotra.ammoshell.utils.ShareHelper;

import java.util.HashMap;

public final class MailHelper {

    private static final String SHARE_APP_MAIL = "ShareThisApp";
    private static final String CREDITS_CLAIM_MAIL = "CreditsClaimEmail";

    private final Context context;

    public MailHelper(Context context) {
        this.context = context;
    }

    public boolean sendShareAppMail() {
        MailTemplateEndpoint endpoint = new MailTemplateEndpoint(context);
        // A null template returns false. A missing subject or body key throws on toString, which
        // the catch below turns into false.
        HashMap mail = endpoint.getMailTemplate(SHARE_APP_MAIL);
        if (mail != null) {

            try {
                String subject = mail.get("subject").toString();
                // Html.fromHtml parses the HTML body, and toString keeps only its plain
                // characters.
                String message = Html.fromHtml(mail.get("body").toString()).toString();
                new ShareHelper().shareTheApp(this.context, subject, message);
                return true;
            } catch (Exception e) {
                return false;
            }

        }
        return false;
    }
}
