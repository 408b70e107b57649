/*
 * Supplies the icon and the label for a user's online state. All fourteen icons are loaded once,
 * as static fields, when the class initializes, each in a normal and an @2x size. The two lookups
 * map an OnlineState to one of these images or to a fixed label.
 */
package com.evletec.v8.im.client.template;

import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.graphics.Image;

/**
 * 列表状态图标
 */
public class Presence {
	
	public static Image ONLINE_IMG=SourceUtils.getImage("/image/user/presence/online.png");
	public static Image INVISIBLE_IMG=SourceUtils.getImage("/image/user/presence/invisible.png");
	public static Image MUTE_IMG=SourceUtils.getImage("/image/user/presence/mute.png");
	public static Image CHAT_IMG=SourceUtils.getImage("/image/user/presence/chat.png");
	public static Image BUSY_IMG=SourceUtils.getImage("/image/user/presence/busy.png");
	public static Image AWAY_IMG=SourceUtils.getImage("/image/user/presence/away.png");
	public static Image OFFLINE_IMG=SourceUtils.getImage("/image/user/presence/offline.png");
	
	public static Image ONLINE_BIG_IMG=SourceUtils.getImage("/image/user/presence/online@2x.png");
	public static Image INVISIBLE_BIG_IMG=SourceUtils.getImage("/image/user/presence/invisible@2x.png");
	public static Image MUTE_BIG_IMG=SourceUtils.getImage("/image/user/presence/mute@2x.png");
	public static Image CHAT_BIG_IMG=SourceUtils.getImage("/image/user/presence/chat@2x.png");
	public static Image BUSY_BIG_IMG=SourceUtils.getImage("/image/user/presence/busy@2x.png");
	public static Image AWAY_BIG_IMG=SourceUtils.getImage("/image/user/presence/away@2x.png");
	public static Image OFFLINE_BIG_IMG=SourceUtils.getImage("/image/user/presence/offline@2x.png");
	
	public static Image getPresenceImage(OnlineState state,boolean big){
		
		if(state==OnlineState.ONLINE){
			return big?ONLINE_BIG_IMG:ONLINE_IMG;
		}else if(state==OnlineState.INVISIBLE){
			return big?INVISIBLE_BIG_IMG:INVISIBLE_IMG;
		}else if(state==OnlineState.MUTE){
			return big?MUTE_BIG_IMG:MUTE_IMG;
		}else if(state==OnlineState.BUSY){
			return big?BUSY_BIG_IMG:BUSY_IMG;
		}else if(state==OnlineState.AWAY){
			return big?AWAY_BIG_IMG:AWAY_IMG;
		}else{
			return big?OFFLINE_BIG_IMG:OFFLINE_IMG;
		}
	}
	
	/**
	 * isme only matters for INVISIBLE: true gives the same text as the offline fallback, and false
	 * gives the invisible label. Other unmatched states and null also give the offline text.
	 */
	public static String getPresenceText(OnlineState state,boolean isme){
		
		if(state==OnlineState.ONLINE){
			return "在线";
		}else if(state==OnlineState.INVISIBLE){
			return isme?"离线":"隐身";
		}else if(state==OnlineState.MUTE){
			return "静音";
		}else if(state==OnlineState.BUSY){
			return "忙碌";
		}else if(state==OnlineState.AWAY){
			return "离开";
		}else{
			return "离线";
		}
	}
	
}
