/*
 * Adds no state; both constructors defer to CEditTextAttrSet, one copying another set.
 */
package cn.zalreria.iprotect;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;

public class CAttributeSet extends CEditTextAttrSet {

	public CAttributeSet() {
	}

	public CAttributeSet(CEditTextAttrSet source) {
		super(source);
	}
}
