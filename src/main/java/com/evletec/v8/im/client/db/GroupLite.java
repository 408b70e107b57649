/*
 * Stores the current user's groups in the SQL table im_grouplist, reached through a connection
 * opened for that user's id and the name "friends". addData, delData and getDataList first check
 * sqlite_master for the table and build it with createTable when it is absent. addData inserts or
 * updates a group by id, delData removes one, and getDataList rebuilds Group objects from every
 * row. SQL errors are printed and swallowed rather than thrown, and checkUserTable, addData,
 * delData and getDataList release their resources through closeConn.
 */
package com.evletec.v8.im.client.db;

import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.UserManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GroupLite extends SQLLite{
	
	public static Connection getAppConn() throws SQLException {
		String userid = UserManager.getCurrentUser().getId();
		return getAppConn(userid,"friends");
	}
	
	/**
	 * Returns true only when sqlite_master lists a table of this exact name; any error is printed
	 * and yields false, so callers then rebuild the table.
	 */
	protected static boolean checkUserTable(String table) {
    	boolean ishave = false;
    	Connection conn = null;
		ResultSet rs = null;
		Statement stm = null;
    	try {
			conn = getAppConn();	
			stm = conn.createStatement();  
			rs = stm.executeQuery(new StringBuilder().append("select * from sqlite_master where type = 'table' and  name = '").append(table).append("'").toString());
			if(rs.next()) {
				ishave = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeConn(rs, stm, conn);
		}
		return ishave;
    }
	
	/**
	 * Drops any existing im_grouplist before creating it, so calling this discards every stored
	 * group; the index on creator serves lookups by creator.
	 */
	public static void createTable() {
		try {
			Connection connection = getAppConn();
			Statement statement = connection.createStatement();  
			String sql = "create table im_grouplist(id varchar(65) primary key,name text,head varchar(128),creator varchar(65),members text)";
			statement.executeUpdate("drop table if exists im_grouplist");
			statement.executeUpdate(sql);
			statement.executeUpdate("CREATE INDEX im_grouplist_creator ON im_grouplist (creator);");
			connection.close();
		}catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	/**
	 * Clearing works by dropping and recreating the table through createTable.
	 */
	public static void clearData() {
		createTable();
	}
	
	/**
	 * Inserts or updates by id: a select on the group's id decides which of the two statements to
	 * prepare.
	 */
	public static void addData(Group group) {
		if(checkUserTable("im_grouplist") == false) {
			createTable();
		}
		try {
			String chsql = "select * from im_grouplist where id = ?";
			String addsql = "insert into im_grouplist(name,head,creator,members,id)values(?,?,?,?,?)";
			String upsql = "update im_grouplist set name=?,head=?,creator=?,members=? where id = ?";
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				conn = getAppConn();
				PreparedStatement chps = conn.prepareStatement(chsql);
				chps.setString(1, group.getId());
				ResultSet rs = chps.executeQuery();
				if(rs.next()) {
					ps = conn.prepareStatement(upsql);
				}else {
					ps = conn.prepareStatement(addsql);
				}
				rs.close();
				chps.close();
				// Both statements list their columns in the same order with id last, so these five
				// bindings serve either one.
				ps.setString(1, group.getName());
				ps.setString(2, group.getHead());
				ps.setString(3, group.getCreator());
				ps.setString(4, group.getMemberIds());
				ps.setString(5, group.getId());
				ps.executeUpdate();
			}finally {
				closeConn(null, ps, conn);
			}
		}catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public static void delData(Group group) {
		if(checkUserTable("im_grouplist") == false) {
			createTable();
		}
		try {
			String delsql = "delete from im_grouplist where id = ?";
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				conn = getAppConn();
				ps = conn.prepareStatement(delsql);
				ps.setString(1, group.getId());
				ps.executeUpdate();
			}finally {
				closeConn(null, ps, conn);
			}
		}catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	public static List<Group> getDataList(){
		if(checkUserTable("im_grouplist") == false) {
			createTable();
		}
		List<Group> relist = new ArrayList<Group>();
		String sql = "select * from im_grouplist";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = getAppConn();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				Group group = new Group();
				group.setId(rs.getString("id"));
				group.setName(rs.getString("name"));
				group.setHead(rs.getString("head"));
				group.setCreator(rs.getString("creator"));
				// The members text written from getMemberIds is turned back into a member list by
				// UserManager.groupMemberList.
				group.setMemberList(UserManager.groupMemberList(rs.getString("members")));
				relist.add(group);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			closeConn(rs, ps, conn);
		}
		return relist;
	}
	
}
