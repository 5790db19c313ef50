/*
 * Bundles one named keyboard. Constructing it creates the attribute set holding the name, then the
 * CKeyboard, then the plugin that onInitialize returns for those attributes.
 */
package cn.zalreria.iprotect;

import android.content.Context;

import cn.zalreria.iprotect.plugin.CKbdJniLib;

public class KeyboardEntry {

    public Context context;

    public CAttributeSet attributes;

    public CKeyboard keyboard;

    public CKbdJniLib plugin = null;

    public KeyboardEntry(Context context, String name) {

        super();
        this.context = context;
        attributes = new CAttributeSet();
        // The name is set before onInitialize receives the attributes.
        attributes.name = name;
        this.keyboard = new CKeyboard(context);
        this.plugin = this.keyboard.onInitialize(attributes);

    }

}
