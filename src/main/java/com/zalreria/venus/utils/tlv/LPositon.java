/*
 * Mutable pair of ints, _vL and _position. The constructor takes vl before position, and the
 * setters can change either value later.
 */
package com.zalreria.venus.utils.tlv;

public class LPositon {
	private int _position;
	private int _vL;
	public LPositon(int vl,int position){
		_vL =vl;
		_position = position;
	}
	
	public int get_position() {
		return _position;
	}
	
	public int get_vL() {
		return _vL;
	}
	
	public void set_position(int _position) {
		this._position = _position;
	}
	
	public void set_vL(int _vL) {
		this._vL = _vL;
	}
	
}
