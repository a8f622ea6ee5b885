/*
 * Looks up a single mailTemplate row by name through the base endpoint's query helper, doubling
 * single quotes in the name before it goes into the SQL literal.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;

import java.util.HashMap;

public final class MailTemplateEndpoint extends ChestAbstractEndpoint {

    public MailTemplateEndpoint(Context context) {
        super(context);
    }

    public HashMap<String, Object> getMailTemplate(String name) {
        return callLastObjectSync(String.format("SELECT * FROM mailTemplate WHERE name = '%s'", name != null ? name.replace("'", "''") : null));
    }

}
