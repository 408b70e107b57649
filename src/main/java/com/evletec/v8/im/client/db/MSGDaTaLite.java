/*
 * Keeps the current user's chat list in the SQL table im_chatlist, reached through a connection
 * opened for that user's id and the name "chat". Each public read or write first checks
 * sqlite_master and creates the table if it is absent. addChatInfo inserts or updates a chat by
 * id, setTopChatInfo and unsetTopChatInfo flip the istop flag, and removeChatInfo deletes by id.
 * The two list methods return rows with pinned chats first and newer ones next. addChatInfo passes
 * SQL errors on to its caller, while the other table operations print them and carry on.
 */
package com.evletec.v8.im.client.db;

import com.evletec.v8.im.client.chat.ChatInfo;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.Toolkit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MSGDaTaLite extends SQLLite {

	public static Connection getAppConn() throws SQLException {
		String userid = UserManager.getCurrentUser().getId();
		return getAppConn(userid, "chat");
	}

	/**
	 * Returns true only when sqlite_master holds a table of this exact name; on any error it
	 * prints the trace and returns false, which makes callers run createTable.
	 */
	protected static boolean checkUserTable(String table) {
		boolean ishave = false;
		Connection conn = null;
		ResultSet rs = null;
		Statement stm = null;
		try {
			conn = getAppConn();
			stm = conn.createStatement();
			rs = stm.executeQuery(new StringBuilder()
					.append("select * from sqlite_master where type = 'table' and  name = '").append(table).append("'")
					.toString());
			if (rs.next()) {
				ishave = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(rs, stm, conn);
		}
		return ishave;
	}

	/**
	 * Drops an existing im_chatlist first, so calling it wipes every stored chat; istop starts at
	 * 0 for each new row because the insert in addChatInfo never sets it.
	 */
	public static void createTable() {
		try {
			Connection connection = getAppConn();
			Statement statement = connection.createStatement();
			String sql = "create table im_chatlist(id varchar(100) primary key,head varchar(100),title text,centont text,istop int default 0,dtime bigint)";
			statement.executeUpdate("drop table if exists im_chatlist");
			statement.executeUpdate(sql);
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert keyed by id: the select decides between insert and update, and neither statement
	 * touches istop, so a pinned chat stays pinned when its content changes.
	 */
	public static void addChatInfo(ChatInfo caht) throws Exception {
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		String chsql = "select * from im_chatlist where id = ?";
		String addsql = "insert into im_chatlist(head,title,centont,dtime,id)values(?,?,?,?,?)";
		String upsql = "update im_chatlist set head=?,title=?,centont=?,dtime=? where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getAppConn();
			PreparedStatement chps = conn.prepareStatement(chsql);
			chps.setString(1, caht.getId());
			ResultSet rs = chps.executeQuery();
			if (rs.next()) {
				ps = conn.prepareStatement(upsql);
				// keep the stored content when the update carries none
				if(Toolkit.Text.isBlank(caht.getCentont())) {
					// This writes back into the caller's ChatInfo, so after the call that object
					// holds the stored content too.
					caht.setCentont(rs.getString("centont"));
				}
			} else {
				ps = conn.prepareStatement(addsql);
			}
			rs.close();
			chps.close();
			// Both statements bind id fifth and the other four columns in one order, so the same
			// bindings fit either statement.
			ps.setString(1, caht.getHead());
			ps.setString(2, caht.getTitle());
			ps.setString(3, caht.getCentont());
			ps.setLong(4, caht.getDtime());
			ps.setString(5, caht.getId());
			ps.executeUpdate();
		} finally {
			closeConn(null, ps, conn);
		}
	}

	/**
	 * Pins a chat by setting istop to 1; an id with no row changes nothing.
	 */
	public static void setTopChatInfo(String id) {
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		String sql = "update im_chatlist set istop = 1 where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(null, ps, conn);
		}
	}

	public static void unsetTopChatInfo(String id) {
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		String sql = "update im_chatlist set istop = 0 where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(null, ps, conn);
		}
	}

	public static void removeChatInfo(String id) {
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		String sql = "delete from im_chatlist where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(null, ps, conn);
		}
	}

	public static List<ChatInfo> getChatInfoList() {
		List<ChatInfo> list = new ArrayList<ChatInfo>();
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		// Sorts pinned rows (istop 1) before unpinned ones and, within each group, by dtime
		// descending; for example, rows A(istop 0, dtime 5) and B(istop 1, dtime 1) come back as
		// B, then A.
		String sql = "select * from im_chatlist order by istop desc,dtime desc";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				ChatInfo chat = new ChatInfo();
				chat.setId(rs.getString("id"));
				chat.setHead(rs.getString("head"));
				chat.setTitle(rs.getString("title"));
				chat.setCentont(rs.getString("centont"));
				chat.setDtime(rs.getLong("dtime"));
				// istop is stored as an int; getBoolean maps 1 to true and 0 to false.
				chat.setTop(rs.getBoolean("istop"));
				list.add(chat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(rs, ps, conn);
		}
		return list;
	}
	
	public static List<ChatInfo> searchChatInfoList(String text) {
		List<ChatInfo> list = new ArrayList<ChatInfo>();
		if (checkUserTable("im_chatlist") == false) {
			createTable();
		}
		String sql = "select * from im_chatlist where title like ? or centont like ? order by istop desc,dtime desc";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			// The text is wrapped as %text%, so a match anywhere in title or centont counts; a %
			// or _ inside the text still acts as a LIKE wildcard.
			ps.setString(1, new StringBuilder().append("%").append(text).append("%").toString());
			ps.setString(2, new StringBuilder().append("%").append(text).append("%").toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				ChatInfo chat = new ChatInfo();
				chat.setId(rs.getString("id"));
				chat.setHead(rs.getString("head"));
				chat.setTitle(rs.getString("title"));
				chat.setCentont(rs.getString("centont"));
				chat.setDtime(rs.getLong("dtime"));
				chat.setTop(rs.getBoolean("istop"));
				list.add(chat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConn(rs, ps, conn);
		}
		return list;
	}

}
