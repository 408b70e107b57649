/*
 * Translates SWT key codes from keyboard events into the integer key codes used on the AWT side,
 * such as KeyEvent virtual-key values. A static initializer fills one shared table once, when the
 * class loads, and akey is the only reader. akey returns the mapped code, or -1 when a key has no
 * entry. Some SWT codes are put twice; the later put replaces the earlier one, and in each such
 * case both puts carry the same value.
 */
package com.evletec.v8.im.client.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;

public class SWT_AWT {
	/**
	 * Maps an SWT key code to an AWT key code. It is written only in the static block below, so
	 * lookups never change it.
	 */
	static Map<Integer,Integer> sakeycode=new HashMap<Integer,Integer>();
	
	static{
		// The digits commented 0 to 9 in this block map to 96 to 105. They stay separate from the
		// plain digit codes 0x30 to 0x39 further down, which map to themselves.
		sakeycode.put(0x1000030, 96);//0
		sakeycode.put(0x1000031, 97);//1
		sakeycode.put(0x1000032, 98);
		sakeycode.put(0x1000033, 99);
		sakeycode.put(0x1000034, 100);//4
		sakeycode.put(0x1000035, 101);//5
		sakeycode.put(0x1000036, 102);//6
		sakeycode.put(0x1000037, 103);//7
		sakeycode.put(0x1000038, 104);//8
		sakeycode.put(0x1000039, 105);//9
		sakeycode.put(0x100002B, 107);//+
		sakeycode.put(0x100002D, 109);//-
		sakeycode.put(0x100002A, 106);//*
		sakeycode.put(0x100002F, 47);///
		// This entry and the 0xD entry below both produce 10, so either Enter code reaches the AWT
		// side as the same key.
		sakeycode.put(0x1000050, 10);//Enter
		sakeycode.put(0x100002E, 46);//.
		sakeycode.put(0x1000053, 144);//NUM_LOCK
		
		sakeycode.put(0x1000007, 36);//home
		sakeycode.put(0x1000008, 35);
		sakeycode.put(0x1000055, 19);//暂停/中断键(Pause)
		sakeycode.put(0x1000054, 145);//SCROLL_LOCK/scroll lock
		
		sakeycode.put(0x0008, 8);//backspace
		sakeycode.put(0x0020, 32);//SWT.SPACE
		sakeycode.put(0x001B, 27);//ESC
		
      //功能键
		sakeycode.put(0x100000A, 112);//F1
		sakeycode.put(0x100000B, 113);
		sakeycode.put(0x100000C, 114);
		sakeycode.put(0x100000D, 115);
		sakeycode.put(0x100000E, 116);
		sakeycode.put(0x100000F, 117);
		sakeycode.put(0x1000010, 118);
		sakeycode.put(0x1000011, 119);
		sakeycode.put(0x1000012, 120);
		sakeycode.put(0x1000013, 121);
		sakeycode.put(0x1000014, 122);//f11
		sakeycode.put(0x1000015, 123);//F12
		
		sakeycode.put(0x60, 192);//`
		sakeycode.put(0x30, 0x30);//0
		sakeycode.put(0x31, 0x31);
		sakeycode.put(0x32, 0x32);
		sakeycode.put(0x33, 0x33);
		sakeycode.put(0x34, 0x34);
		sakeycode.put(0x35, 0x35);
		sakeycode.put(0x36, 0x36);
		sakeycode.put(0x37, 0x37);
		sakeycode.put(0x38, 0x38);
		sakeycode.put(0x39, 0x39);
		sakeycode.put(0x2D, 0x2D);//- （小键盘的减号另见上）
		sakeycode.put(0x3D, 61);//=
		sakeycode.put(0x9, 0x9);//SWT.Tab
		
		// SWT reports letter keys as lowercase character codes, and AWT letter key codes use the
		// uppercase values, so each letter is mapped across. For example, 0x71 for q becomes 0x51.
		sakeycode.put(0x71, 0x51);//q
		sakeycode.put(0x77, 0x57);//w
		sakeycode.put(0x65, 0x45);//e
		sakeycode.put(0x72, 0x52);//r
		sakeycode.put(0x74, 0x54);//t
		sakeycode.put(0x79, 0x59);//y
		sakeycode.put(0x75, 0x55);//u
		sakeycode.put(0x69, 0x49);//i
		sakeycode.put(0x6f, 0x4f);//o
		sakeycode.put(0x70, 0x50);//p
		
		sakeycode.put(0x61, 0x41);//a
		sakeycode.put(0x73, 0x53);//s
		sakeycode.put(0x64, 0x44);//d
		sakeycode.put(0x66, 0x46);//f
		sakeycode.put(0x67, 0x47);//g
		sakeycode.put(0x68, 0x48);//h
		sakeycode.put(0x6a, 0x4a);//j
		sakeycode.put(0x6b, 0x4b);//k
		sakeycode.put(0x6c, 0x4c);//l
		
		sakeycode.put(0x7a, 0x5a);//z
		sakeycode.put(0x78, 0x58);//x
		sakeycode.put(0x63, 0x43);//c
		sakeycode.put(0x76, 0x56);//v
		sakeycode.put(0x62, 0x42);//b
		sakeycode.put(0x6e, 0x4e);//n
		sakeycode.put(0x6d, 0x4d);//m
		
		sakeycode.put(0x5b, 0x5b);//[
		sakeycode.put(0x5d, 0x5d);//]
		sakeycode.put(0x5c, 0x5c);//\
		sakeycode.put(0x1000052, 0x14);//CapsLock
		sakeycode.put(0x3b, 0x3b);//;
		sakeycode.put(0x27, 0xDE);//'
		sakeycode.put(0xD, 0xA);//ENTER
		// The modifier entries use SWT's mask constants as keys, because SWT reports a pressed
		// modifier key with its mask as the key code. They map to 16, 17 and 18.
		sakeycode.put(SWT.SHIFT, 16); //SHIFT_MASK
		sakeycode.put(0x2C, 0x2C);//,
		sakeycode.put(0x2E, 0x2E);//.
		sakeycode.put(0x2F, 0x2F);///
		sakeycode.put(SWT.CTRL, 17);//CTRL_MASK         
        sakeycode.put(SWT.ALT,  18); //ALT_MASK
        
        //操作键
        sakeycode.put(0x1000001, 0x26);//上
        sakeycode.put(0x1000002, 0x28);//下
        sakeycode.put(0x1000003, 0x25);//左
        sakeycode.put(0x1000004, 0x27);//右
        sakeycode.put(0x1000054, 0x91);//Scroll Lock
        sakeycode.put(0x1000055, 0x13);//PAUSE
        sakeycode.put(0x1000009, 0x9B);//Insert
        sakeycode.put(0x7F, 0x7F);//Del
        sakeycode.put(0x1000007, 0x24);//home
        sakeycode.put(0x1000008, 0x23);//end
        sakeycode.put(0x1000005, 0x21);//PgUp
        sakeycode.put(0x1000006, 0x22);//PgDown
        

	}
	
	/**
	 * containsKey is checked before get so that an unmapped code yields -1 rather than unboxing a
	 * null. For example, akey(0x61) returns 0x41, akey(0x1000030) returns 96, and any code absent
	 * from the table returns -1.
	 */
	public static int akey(int skey){
		if(sakeycode.containsKey(skey)){
			return sakeycode.get(skey);
		}
		return -1;
	}
}
