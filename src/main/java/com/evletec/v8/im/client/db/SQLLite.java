/*
 * Keeps the chat client's local data in SQLite files through JDBC. A shared database under
 * Data/Sys holds settings as key/value pairs, saved passwords and known user profiles. Per-user
 * databases under Data/Users/<id>/db hold that user's settings, messages, image records and file
 * records. Most data methods first look the table up in sqlite_master and create it if it is
 * missing, then open their own connection, run one prepared statement and release resources
 * through closeConn. Message, image and file methods take the user id from
 * UserManager.getCurrentUser(), so a current user must be set before they run.
 */
package com.evletec.v8.im.client.db;

import com.evletec.v8.im.bean.FileInfo;
import com.evletec.v8.im.bean.ImageInfo;
import com.evletec.v8.im.client.ChatContext;
import com.evletec.v8.im.client.chat.ChatInfo;
import com.evletec.v8.im.client.chat.ChatManager;
import com.evletec.v8.im.client.file.FileIcon;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.utils.DESUtils;
import com.evletec.v8.im.utils.SourceUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has only static members and keeps no connection between calls, so each operation works on a
 * newly opened connection and sees what earlier calls committed.
 */
public class SQLLite {
	
	/**
	 * Driver class name passed to Class.forName before each connection is opened, so the SQLite
	 * JDBC driver is registered with DriverManager.
	 */
	private static String Drivde="org.sqlite.JDBC"; //驱动信息
	
	/**
	 * 创建数据库连接。
	 * create database connection
	 * @return
	 * @throws SQLException
	 */
	public static Connection getConn() throws SQLException{
		// Stays null if the driver class cannot be loaded, because that exception is only printed;
		// the caller then receives null instead of an exception.
		Connection conn = null;
		try {
			Class.forName(Drivde);
			// The directory chain is created first because SQLite creates a missing database file
			// on connect but not its missing parent directories.
			String savepath = SourceUtils.getBasePath()+"/Data/Sys";
			File dbf = new File(savepath);
			if(!dbf.exists()){
				dbf.mkdirs();
			}
			conn = DriverManager.getConnection("jdbc:sqlite:"+savepath+"/im.db");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * Opens a named database file inside the user's folder, for example userid "u1" and name
	 * "base" gives Data/Users/u1/db/base.db; each name is a separate file, so tables in "base" and
	 * "im" cannot see each other.
	 */
	public static Connection getAppConn(String userid, String name) throws SQLException{
		Connection conn = null;
		try {
			Class.forName(Drivde);
			String savepath = SourceUtils.getBasePath()+"/Data/Users/" + userid + "/db";
			File dbf = new File(savepath);
			if(!dbf.exists()){
				dbf.mkdirs();
			}
			conn = DriverManager.getConnection("jdbc:sqlite:"+savepath+"/"+name+".db");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return conn;
	}
	
	/**
	 * Defaults to the "im" database, which holds the user's message, image and file tables; user
	 * settings live separately in "base".
	 */
	public static Connection getAppConn(String userid) throws SQLException{
		return getAppConn(userid, "im");
	}
	
	/**
	 * 创建相关的数据表
	 * create many data tables
	 */
	public static void createBaseTable() throws Exception{
		// Recreates im_base in the shared database, seeds an 'im' row, then stores taskremind=true
		// through addBase.
		Connection connection = getConn();
		Statement statement = connection.createStatement();
		String sql = "create table im_base(iname varchar(100) primary key,ivalue text)";
		// Dropping first erases any existing rows; within this class the create methods are only
		// called after a check reported the table missing, so the drop normally finds nothing.
		statement.executeUpdate("drop table if exists im_base");
		statement.executeUpdate(sql);
		statement.executeUpdate("insert into im_base values('im','base_im')");
		// The connection is closed before addBase runs because addBase opens its own; addBase's
		// table check now finds im_base, so it does not call back into this method.
		connection.close();
		addBase("taskremind", true);
	}
	public static void createUserBaseTable(String userid) throws Exception{
		// Same key/value layout as the shared im_base, but in the user's base.db and with no seed
		// rows.
		Connection connection = getAppConn(userid, "base");
		Statement statement = connection.createStatement();
		String sql = "create table im_base(iname varchar(100) primary key,ivalue text)";
		statement.executeUpdate("drop table if exists im_base");
		statement.executeUpdate(sql);
		connection.close();
	}
	public static void createPassTable() throws Exception{
		// im_pass is keyed by uname, so each name has at most one stored password.
		Connection connection = getConn();
		Statement statement = connection.createStatement();
		String sql = "create table im_pass(uname varchar(100) primary key,upassw text)";
		statement.executeUpdate("drop table if exists im_pass");
		statement.executeUpdate(sql);
		connection.close();
	}
	public static void createUsersTable() throws Exception{
		// im_user stores every profile field as text and is keyed by id; getUser looks rows up by
		// code instead.
		Connection connection = getConn();
		Statement statement = connection.createStatement();
		String sql = "create table im_user(" +
				"id varchar(100) primary key," +
				"code varchar(100)," +
				"name varchar(100)," +
				"head varchar(100)," +
				"org varchar(100)," +
				"age varchar(100)," +
				"sex varchar(100)," +
				"bgimg varchar(100)" +
				")";
		statement.executeUpdate("drop table if exists im_user");
		statement.executeUpdate(sql);
		connection.close();
	}
	public static void createMessageTable(String userid) throws Exception{
		// Builds im_msg in the user's im.db; sendTime orders every message list and isshow lets
		// cleanScreen hide rows without deleting them.
		Connection connection = getAppConn(userid);
		Statement statement = connection.createStatement();
		String sql = "create table im_msg(" +
				"id varchar(100) primary key," +
				"sendTime bigint," +
				"contentType varchar(100)," +
				"contentv text," +
				"fromv varchar(100)," +
				"tov varchar(100)," +
				"isshow boolean" +
				")";
		statement.executeUpdate("drop table if exists im_msg");
		statement.executeUpdate(sql);
		connection.close();
	}
	public static void createImageTable(String userid) throws Exception{
		// stime is not taken from the bean; addImageInfo fills it with the insert time and
		// getImageInfoList sorts by it.
		Connection connection = getAppConn(userid);
		Statement statement = connection.createStatement();
		String sql = "create table im_image(" +
				"id varchar(100) primary key," +
				"title text," +
				"url text," +
				"fileUrl text," +
				"stime bigint" +
				")";
		statement.executeUpdate("drop table if exists im_image");
		statement.executeUpdate(sql);
		connection.close();
	}
	public static void createFileTable(String userid) throws Exception{
		// Same pattern for file records; size, compedsize and progress are stored as numbers so a
		// record can be updated as a transfer proceeds.
		Connection connection = getAppConn(userid);
		Statement statement = connection.createStatement();
		String sql = "create table im_file(" +
				"id varchar(100) primary key," +
				"name text," +
				"url text," +
				"fileUrl text," +
				"size bigint," +
				"compedsize bigint," +
				"progress int," +
				"stime bigint" +
				")";
		statement.executeUpdate("drop table if exists im_file");
		statement.executeUpdate(sql);
		connection.close();
	}
	
	/**
	 * 检查数据表是否存在。
	 * check the data table exist;
	 * @param table 数据表信息。data table string
	 * @return boolean true 存在；false 不存在。
	 */
	protected static boolean checkTable(String table){
		// Returns true only when a row for the table exists in sqlite_master of the shared
		// database; any exception is printed and yields false, which makes callers try to create
		// the table.
		boolean ishave = false;
		Connection conn = null;
		ResultSet rs = null;
		Statement stm = null;
		try{
			conn = getConn();
			stm = conn.createStatement();
			// The table name is spliced into the SQL text rather than bound, so it must be a plain
			// table name; every call in this class passes a literal.
			rs = stm.executeQuery("select * from sqlite_master where type = 'table' and  name = '"+table+"'");
			
			if(rs.next()){ //表存在
				ishave = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, stm, conn);
		}
		return ishave;
	}
	
	protected static boolean checkUserTable(String userid, String table){
		// Same lookup against the user's default "im" database.
		boolean ishave = false;
		Connection conn = null;
		ResultSet rs = null;
		Statement stm = null;
		try{
			conn = getAppConn(userid);
			stm = conn.createStatement();
			rs = stm.executeQuery("select * from sqlite_master where type = 'table' and  name = '"+table+"'");
			
			if(rs.next()){ //表存在
				ishave = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, stm, conn);
		}
		return ishave;
	}
	
	protected static boolean checkUserTable(String userid, String db, String table){
		// Same lookup against the user's database with the given name, used for base.db.
		boolean ishave = false;
		Connection conn = null;
		ResultSet rs = null;
		Statement stm = null;
		try{
			conn = getAppConn(userid, db);
			stm = conn.createStatement();
			rs = stm.executeQuery("select * from sqlite_master where type = 'table' and  name = '"+table+"'");
			
			if(rs.next()){ //表存在
				ishave = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, stm, conn);
		}
		return ishave;
	}
	
	/**
	 * 增加放在基础表中的数据。
	 * add information to base table;
	 * @param key
	 * @param val
	 * @throws Exception
	 */
	public static void addBase(String key, Object val) throws Exception{
		// Only the table-creation step can throw before the upsert begins; from here on any
		// SQLException reaches the caller after closeConn runs.
		if(!checkTable("im_base")){//如果基础数据表不存在，则创建
			createBaseTable();
		}
		String cql = "select ivalue from im_base where iname = ?";
		// Insert and update both bind the value first and the key second, so the two setString
		// calls below serve whichever statement was chosen.
		String sql = "insert into im_base(ivalue,iname)values(?,?)";
		String uql = "update im_base set ivalue= ? where iname = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConn();
			PreparedStatement cps = conn.prepareStatement(cql);
			cps.setString(1, key);
			ResultSet rs = cps.executeQuery();
			// An existing row for the key means update; otherwise insert, so each key stays unique
			// without relying on the primary key to reject a duplicate.
			if(rs.next()){
				ps = conn.prepareStatement(uql);
			}else{
				ps = conn.prepareStatement(sql);
			}
			// The value is stored as text through String.valueOf, for example true becomes "true"
			// and a null value becomes the string "null"; readers get that text back.
			ps.setString(1, String.valueOf(val));
			ps.setString(2, key);
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	public static void addUserBase(String userid, String key, Object val) throws Exception{
		// Works like addBase but against the user's base.db, so settings with the same key can
		// differ per user.
		if(!checkUserTable(userid, "base", "im_base")){//如果基础数据表不存在，则创建
			createUserBaseTable(userid);
		}
		String cql = "select ivalue from im_base where iname = ?";
		String sql = "insert into im_base(ivalue,iname)values(?,?)";
		String uql = "update im_base set ivalue= ? where iname = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getAppConn(userid, "base");
			PreparedStatement cps = conn.prepareStatement(cql);
			cps.setString(1, key);
			ResultSet rs = cps.executeQuery();
			if(rs.next()){
				ps = conn.prepareStatement(uql);
			}else{
				ps = conn.prepareStatement(sql);
			}
			ps.setString(1, String.valueOf(val));
			ps.setString(2, key);
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 根据键，获取基础值信息。
	 * get base value from base table with key;
	 * @param key
	 * @return
	 */
	public static String getBaseValue(String key){
		// A failure while creating the table is printed and the lookup still runs; if it then
		// fails too, the method returns "".
		try {
			if(!checkTable("im_base")){//如果基础数据表不存在，则创建
				createBaseTable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays "" when the key has no row or the query fails, so callers cannot tell an empty
		// stored value from a missing one.
		String res = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getConn();
			ps = conn.prepareStatement("select ivalue from im_base where iname = ?");
			ps.setString(1, key);
			rs = ps.executeQuery();
			if(rs.next()){
				res = rs.getString("ivalue");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return res;
	}
	
	public static String getUserBaseValue(String userid, String key){
		try {
			// Per-user counterpart of getBaseValue, reading the user's base.db.
			if(!checkUserTable(userid, "base", "im_base")){//如果基础数据表不存在，则创建
				createUserBaseTable(userid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String res = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid, "base");
			ps = conn.prepareStatement("select ivalue from im_base where iname = ?");
			ps.setString(1, key);
			rs = ps.executeQuery();
			if(rs.next()){
				res = rs.getString("ivalue");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return res;
	}
	
	/**
	 * 增加或更新用户密码。
	 * add or update user password;
	 * @param name 用户名，用户主键
	 * @param pass 用户密码
	 * @throws Exception
	 */
	public static void addUserPass(String name, String pass) throws Exception{
		// Upserts by name the same way addBase does, but stores the text returned by
		// DESUtils.Encrypt instead of the raw password.
		if(!checkTable("im_pass")){//如果基础数据表不存在，则创建
			createPassTable();
		}
		String cql = "select upassw from im_pass where uname = ?";
		String sql = "insert into im_pass(upassw,uname)values(?,?)";
		String uql = "update im_pass set upassw= ? where uname = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConn();
			PreparedStatement cps = conn.prepareStatement(cql);
			cps.setString(1, name);
			ResultSet rs = cps.executeQuery();
			if(rs.next()){
				ps = conn.prepareStatement(uql);
			}else{
				ps = conn.prepareStatement(sql);
			}
			// The lookup result is only needed to choose the statement, so it is closed before the
			// values are bound.
			rs.close();
			// getUserPass reverses this with DESUtils.Decrypt, so the two calls must stay paired
			// for stored rows to read back.
			ps.setString(1, DESUtils.Encrypt(pass));
			ps.setString(2, name);
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	public static String getUserPass(String name){
		try {
			if(!checkTable("im_pass")){//如果基础数据表不存在，则创建
				createPassTable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" when no row exists for the name or when reading or decrypting fails; the
		// error is printed.
		String res = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getConn();
			ps = conn.prepareStatement("select upassw from im_pass where uname = ?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			if(rs.next()){
				res =  DESUtils.Decrypt(rs.getString("upassw"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return res;
	}
	
	public static void addUser(Personal user) throws Exception{
		if(!checkTable("im_user")){ //如果表不存在，则新建
			createUsersTable();
		}
		// Existence is checked by id; both statements put id in the eighth parameter, so one set
		// of bindings covers insert and update.
		String chsql = "select * from im_user where id = ?";
		String addsql = "insert into im_user(code,name,head,org,age,sex,bgimg,id)values(?,?,?,?,?,?,?,?)";
		String upsql = "update im_user set code=?,name=?,head=?,org=?,age=?,sex=?,bgimg=? where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getConn();
			PreparedStatement cps = conn.prepareStatement(chsql);
			cps.setString(1, user.getId());
			ResultSet rs = cps.executeQuery();
			if(rs.next()){
				ps = conn.prepareStatement(upsql);
			}else{
				ps = conn.prepareStatement(addsql);
			}
			rs.close();
			ps.setString(1, user.getCode());
			ps.setString(2, user.getName());
			ps.setString(3, user.getHead());
			ps.setString(4, user.getUserOrg());
			ps.setString(5, user.getAge());
			ps.setString(6, user.getSex());
			ps.setString(7, user.getBgimg());
			ps.setString(8, user.getId());
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	public static Personal getUser(String code){
		// Returns null when no profile matches or the query fails.
		Personal user = null;
		if(!checkTable("im_user")){ //如果表不存在，则新建
			try {
				createUsersTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Compared with LIKE, so '%' and '_' in the argument act as wildcards; without them it
		// matches the whole code exactly, ignoring ASCII letter case. Only the first matching row
		// is read.
		String sql = "select * from im_user where code like ?";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getConn();
			ps = conn.prepareStatement(sql);
			ps.setString(1, code);
			rs = ps.executeQuery();
			if(rs.next()){
				user = new Personal();
				user.setId(rs.getString("id"));
				user.setCode(rs.getString("code"));
				user.setName(rs.getString("name"));
				user.setHead(rs.getString("head"));
				user.setUserOrg(rs.getString("org"));
				user.setAge(rs.getString("age"));
				user.setSex(rs.getString("sex"));
				user.setBgimg(rs.getString("bgimg"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return user;
	}
	
	public static List<Personal> getUserList(){
		// Returns every stored profile in the order SQLite yields them, or an empty list if none
		// exist or the query fails.
		List<Personal> userlist = new ArrayList<Personal>();
		if(!checkTable("im_user")){ //如果表不存在，则新建
			try {
				createUsersTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String sql = "select * from im_user";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getConn();
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				Personal user = new Personal();
				user.setId(rs.getString("id"));
				user.setCode(rs.getString("code"));
				user.setName(rs.getString("name"));
				user.setHead(rs.getString("head"));
				user.setUserOrg(rs.getString("org"));
				user.setAge(rs.getString("age"));
				user.setSex(rs.getString("sex"));
				user.setBgimg(rs.getString("bgimg"));
				userlist.add(user);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return userlist;
	}
	
	/**
	 * 增加消息信息。
	 * add message;
	 * @param msg
	 * @throws Exception
	 */
	public static void addMessage(Message msg) throws Exception{
		// Needs a current user; the message goes into that user's im.db.
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			createMessageTable(userid);
		}
		// A message whose id is already stored is skipped silently, so receiving the same message
		// twice stores it once.
		if(getMessage(msg.getId())!=null){//已经有了，就不必添加了。
			return;
		}
		String sql = "insert into im_msg(id,sendTime,contentType,contentv,fromv,tov,isshow)values(?,?,?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement ps = null;
		// Errors from the insert are printed and not rethrown; only table creation can raise to
		// the caller.
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, msg.getId());
			ps.setLong(2, msg.getSendTime());
			ps.setString(3, msg.getContentType());
			ps.setString(4, msg.getContent());
			ps.setString(5, msg.getFrom());
			ps.setString(6, msg.getTo());
			ps.setBoolean(7, msg.isShow());
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 获取消息信息。
	 * get message with id
	 * @param id
	 * @return
	 */
	public static Message getMessage(String id){
		// The user's default database is used; a failure while creating the table is ignored and
		// the query then fails, leaving the result null.
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		String sql = "select * from im_msg where id=?";
		Message msg = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if(rs.next()){
				msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		// Null when no row has this id; the returned bean carries every stored column, including
		// isshow.
		return msg;
	}
	
	/**
	 * 获取消息列表。
	 * get message list
	 * @return 列表
	 */
	public static List<Message> getMessageList(){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Returns every stored message of the current user, oldest first, including ones hidden by
		// cleanScreen.
		String sql = "select * from im_msg order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 删除一条消息信息。
	 * remove message with key
	 * @param id
	 */
	public static void removeMessage(String id){
		// Deletes at most one row, since id is the primary key; an unknown id changes nothing.
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		String sql = "delete from im_msg where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 清理会话信息。
	 * clean the chat screen.
	 * @param user 用户对象，群组或机器人被会话对象。
	 */
	public static void cleanScreen(User user){
		// Hides messages by setting isshow to false instead of deleting them, so the getShow*
		// lists skip them while other queries still return them.
		String userid = UserManager.getCurrentUser().getId();
		try {
			Connection conn = null;
			PreparedStatement ps = null;
			try{
				// The table is not checked here; if it is missing, the update fails and the error
				// is printed.
				conn = getAppConn(userid);
				// For a Personal, both directions are hidden; for example, for id "u2", rows sent
				// from u2 or sent to u2 are hidden. Any other User type hides only rows addressed
				// to its id.
				if(user instanceof Personal){
					ps = conn.prepareStatement("update im_msg set isshow=false where fromv = ? or tov = ?");
					ps.setString(1, user.getId());
					ps.setString(2, user.getId());
				}else{
					ps = conn.prepareStatement("update im_msg set isshow=false where tov = ?");
					ps.setString(1, user.getId());
				}
				ps.executeUpdate();
			}finally{
				closeConn(null, ps, conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过用户主键，获取有关信息。
	 * Get information relating to the user's primary key
	 * @param from
	 * @return
	 */
	public static List<Message> getMessageFromList(String from){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Selects the conversation between `from` and the current user in both directions; for
		// current user "me" and from "u2" it returns me→u2 and u2→me rows, but not u2→u3.
		String sql = "select * from im_msg where ((fromv = ? and tov = ?) or (fromv = ? and tov = ?)) order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, from);
			ps.setString(2, userid);
			ps.setString(3, userid);
			ps.setString(4, from);
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 会话查找功能。
	 * get chat theme list for user chat find tool
	 * @param text 查找的条件信息。
	 * @return
	 */
	public static List<Message> getMessageFromList(String from, String text){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Adds a substring filter on the content; an empty text makes the pattern "%%", which
		// matches every row of the conversation.
		String sql = "select * from im_msg where ((fromv = ? and tov = ?) or (fromv = ? and tov = ?)) and contentv like ? order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, from);
			ps.setString(2, userid);
			ps.setString(3, userid);
			ps.setString(4, from);
			ps.setString(5, "%"+text+"%");
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				String context = rs.getString("contentv");
				// The empty check is needed because replacing "" would insert the span between
				// every character of the content.
				if(!"".equals(text)){
					// Each literal occurrence is wrapped in a red span, for example "say hi" with
					// text "hi" becomes "say <span style='color:red;'>hi</span>". LIKE ignores
					// ASCII case but replace does not, so a row matched only through different
					// case gets no highlight.
					context = context.replace(text, "<span style='color:red;'>"+text+"</span>");
				}
				msg.setContent(context);
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 获取某个用户的可见的消息数据。
	 * get show message list
	 * @param from 用户主键
	 * @return
	 */
	public static List<Message> getShowMessageFromList(String from){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Same two-way conversation as getMessageFromList, limited to rows cleanScreen has not
		// hidden.
		String sql = "select * from im_msg where ((fromv = ? and tov = ?) or (fromv = ? and tov = ?)) and isshow=true order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, from);
			ps.setString(2, userid);
			ps.setString(3, userid);
			ps.setString(4, from);
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 根据接收者获取消息信息。
	 * get message list with receiver
	 * @param to 接收者主键
	 * @return
	 */
	public static List<Message> getMessageToList(String to){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Matches on receiver only, so every sender's messages to `to` are returned, oldest first.
		String sql = "select * from im_msg where tov = ? order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, to);
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 会话功能的查找功能
	 * get chat message list to receiver and involve text;
	 * @param to 接收用户
	 * @param text 查找的关键字
	 * @return
	 */
	public static List<Message> getMessageToList(String to, String text){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Receiver filter plus content search; the content is highlighted the same way as in the
		// conversation search.
		String sql = "select * from im_msg where tov = ? and contentv like ? order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, to);
			ps.setString(2,"%"+text+"%");
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				String context = rs.getString("contentv");
				if(!"".equals(text)){
					context = context.replace(text, "<span style='color:red;'>"+text+"</span>");
				}
				msg.setContent(context);
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 获取根据接收者主键，获取可见的消息数据。
	 * get show message list with receiver.
	 * @param to 接收者主键
	 * @return
	 */
	public static List<Message> getShowMessageToList(String to){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Receiver filter limited to visible rows, the list counterpart of the non-Personal branch
		// of cleanScreen.
		String sql = "select * from im_msg where tov = ? and isshow=true order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, to);
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 获取在数据库中的系统通知信息
	 * get system notice in database
	 * @param type
	 * @param text
	 * @return
	 */
	public static List<Message> getSysMessageList(String type, String text){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// Filters by exact content type and by a content substring; the content is returned
		// without highlighting.
		String sql = "select * from im_msg where contentType = ? and contentv like ? order by sendTime";
		List<Message> msgli = new ArrayList<Message>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, type);
			ps.setString(2,"%"+text+"%");
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				msg.setShow(rs.getBoolean("isshow"));
				msgli.add(msg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return msgli;
	}
	
	/**
	 * 根据查找的条件获取有关信息的会话信息。
	 * Lookup criteria based on the acquisition of relevant information dialogue information.
	 * @param text 过滤信息
	 * @return List<ChatInfo> 会话主题信息
	 */
	public static List<ChatInfo> searchChatList(String text){
		// Every matching message becomes its own ChatInfo entry, so a conversation with three
		// matching messages yields three entries, oldest first.
		List<ChatInfo> list = new ArrayList<ChatInfo>();
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_msg")){//如果基础数据表不存在，则创建
			try{
				createMessageTable(userid);
			}catch(Exception e){}
		}
		// isshow is not filtered, so messages hidden by cleanScreen also appear in search results.
		String sql = "select * from im_msg where contentv like ? order by sendTime";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1,"%"+text+"%");
			rs = ps.executeQuery();
			while(rs.next()){
				Message msg = new Message();
				msg.setId(rs.getString("id"));
				msg.setSendTime(rs.getLong("sendTime"));
				msg.setContentType(rs.getString("contentType"));
				msg.setContent(rs.getString("contentv"));
				msg.setFrom(rs.getString("fromv"));
				msg.setTo(rs.getString("tov"));
				// ChatManager.getChatUser picks the user to show for the message; a null result
				// means the message is left out of the results.
				User user = ChatManager.getChatUser(msg);
				if(user!=null){
					ChatInfo chat = new ChatInfo();
					chat.setId(user.getId());
					chat.setHead(user.getHead());
					chat.setTitle(user.getName());
					// The entry shows the message as rendered by ChatContext.renderMessage and the
					// message's send time.
					chat.setCentont(ChatContext.renderMessage(msg));
					chat.setDtime(msg.getSendTime());
					list.add(chat);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return list;
	}
	
	/**
	 * 增加图片信息
	 * add image information
	 * @param file
	 * @throws Exception
	 */
	public static void addImageInfo(ImageInfo file) throws Exception{
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_image")){
			createImageTable(userid);
		}
		// Plain insert with no existence check, so an id already present violates the primary key
		// and the SQLException reaches the caller.
		String sql = "insert into im_image(id,title,url,fileUrl,stime)values(?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, file.getId());
			ps.setString(2, file.getTitle());
			ps.setString(3, file.getUrl());
			ps.setString(4, file.getFileUrl());
			// stime is set to the insert time in milliseconds and is what getImageInfoList orders
			// by.
			ps.setLong(5, new Date().getTime());
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * update image information
	 * @param file
	 * @throws Exception
	 */
	public static void updateImageInfo(ImageInfo file) throws Exception{
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_image")){
			createImageTable(userid);
		}
		// Rewrites title, url and fileUrl only, leaving stime as set at insert; an unknown id
		// updates no row and raises nothing.
		String sql = "update im_image set title=?,url=?,fileUrl=? where id=?";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, file.getTitle());
			ps.setString(2, file.getUrl());
			ps.setString(3, file.getFileUrl());
			ps.setString(4, file.getId());
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 获取某个图片信息
	 * get image information with id
	 * @param id
	 * @return
	 */
	public static ImageInfo getImageInfo(String id){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_image")){//如果基础数据表不存在，则创建
			try{
				createImageTable(userid);
			}catch(Exception e){}
		}
		String sql = "select * from im_image where id=?";
		// Null when no row has this id; stime is stored but not copied onto the returned bean.
		ImageInfo file = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if(rs.next()){
				file = new ImageInfo();
				file.setId(rs.getString("id"));
				file.setTitle(rs.getString("title"));
				file.setUrl(rs.getString("url"));
				file.setFileUrl(rs.getString("fileUrl"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return file;
	}
	
	/**
	 * 获取所有图片信息。
	 * get full image list
	 * @return
	 */
	public static List<ImageInfo> getImageInfoList(){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_image")){//如果基础数据表不存在，则创建
			try{
				createImageTable(userid);
			}catch(Exception e){}
		}
		// Ordered by insert time, oldest first.
		String sql = "select * from im_image order by stime";
		List<ImageInfo> fileli = new ArrayList<ImageInfo>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				ImageInfo file = new ImageInfo();
				file.setId(rs.getString("id"));
				file.setTitle(rs.getString("title"));
				file.setUrl(rs.getString("url"));
				file.setFileUrl(rs.getString("fileUrl"));
				fileli.add(file);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return fileli;
	}
	
	/**
	 * 删除某个图片信息。
	 * remove image information with id
	 * @param id
	 */
	public static void removeImageInfo(String id){
		String userid = UserManager.getCurrentUser().getId();
		// A missing table is created and the method returns at once, since there is nothing to
		// delete yet.
		if(!checkUserTable(userid, "im_image")){//如果基础数据表不存在，则创建
			try{
				createImageTable(userid);
			}catch(Exception e){}
			return;
		}
		String sql = "delete from im_image where id=?";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 增加文件信息
	 * add file information
	 * @param file
	 * @throws Exception
	 */
	public static void addFileInfo(FileInfo file) throws Exception{
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_file")){
			createFileTable(userid);
		}
		// The column list names progress before compedsize, unlike the table layout; the bindings
		// below follow this list, so parameter 6 is progress and 7 is compedsize.
		String sql = "insert into im_file(id,name,url,fileUrl,size,progress,compedsize,stime)values(?,?,?,?,?,?,?,?)";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, file.getId());
			ps.setString(2, file.getName());
			ps.setString(3, file.getUrl());
			ps.setString(4, file.getFileUrl());
			ps.setLong(5, file.getSize());
			ps.setInt(6, file.getProgress());
			ps.setLong(7, file.getCompedsize());
			// As with images, stime records the insert time and drives the order of
			// getFileInfoList.
			ps.setLong(8, new Date().getTime());
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * update file information
	 * @param file
	 * @throws Exception
	 */
	public static void updateFileInfo(FileInfo file) throws Exception{
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_file")){
			createFileTable(userid);
		}
		// Overwrites every stored field but stime; calling it repeatedly with a growing compedsize
		// or progress keeps one row current during a transfer.
		String sql = "update im_file set name=?,url=?,fileUrl=?,size=?,progress=?,compedsize=? where id = ?";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, file.getName());
			ps.setString(2, file.getUrl());
			ps.setString(3, file.getFileUrl());
			ps.setLong(4, file.getSize());
			ps.setInt(5, file.getProgress());
			ps.setLong(6, file.getCompedsize());
			ps.setString(7, file.getId());
			ps.executeUpdate();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 获取某个文件信息
	 * get file information with id
	 * @param id
	 * @return
	 */
	public static FileInfo getFileInfo(String id){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_file")){//如果基础数据表不存在，则创建
			try{
				createFileTable(userid);
			}catch(Exception e){}
		}
		String sql = "select * from im_file where id=?";
		// Null when no row has this id; otherwise the bean carries the stored fields.
		FileInfo file = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			if(rs.next()){
				file = new FileInfo();
				file.setId(rs.getString("id"));
				file.setName(rs.getString("name"));
				file.setUrl(rs.getString("url"));
				file.setFileUrl(rs.getString("fileUrl"));
				file.setSize(rs.getLong("size"));
				file.setProgress(rs.getInt("progress"));
				file.setCompedsize(rs.getLong("compedsize"));	
				// The type icon URL is not stored; it is worked out from the file name each time
				// the record is read.
				file.setTypeIconUrl(FileIcon.getFileIconUrl(file.getName()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return file;
	}
	
	/**
	 * 获取所有文件信息。
	 * get full file list
	 * @return
	 */
	public static List<FileInfo> getFileInfoList(){
		String userid = UserManager.getCurrentUser().getId();
		if(!checkUserTable(userid, "im_file")){//如果基础数据表不存在，则创建
			try{
				createFileTable(userid);
			}catch(Exception e){}
		}
		// Returns every file record, oldest insert first, each with its icon URL derived from its
		// name.
		String sql = "select * from im_file order by stime";
		List<FileInfo> fileli = new ArrayList<FileInfo>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				FileInfo file = new FileInfo();
				file.setId(rs.getString("id"));
				file.setName(rs.getString("name"));
				file.setUrl(rs.getString("url"));
				file.setFileUrl(rs.getString("fileUrl"));
				file.setSize(rs.getLong("size"));
				file.setProgress(rs.getInt("progress"));
				file.setCompedsize(rs.getLong("compedsize"));
				file.setTypeIconUrl(FileIcon.getFileIconUrl(file.getName()));
				fileli.add(file);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(rs, ps, conn);
		}
		return fileli;
	}
	
	/**
	 * 删除某个文件信息。
	 * remove file information with id
	 * @param id
	 */
	public static void removeFileInfo(String id){
		String userid = UserManager.getCurrentUser().getId();
		// Unlike removeImageInfo, this goes on to run the delete after creating a missing table;
		// it finds no rows.
		if(!checkUserTable(userid, "im_file")){//如果基础数据表不存在，则创建
			try{
				createFileTable(userid);
			}catch(Exception e){}
		}
		String sql = "delete from im_file where id=?";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = getAppConn(userid);
			ps = conn.prepareStatement(sql);
			ps.setString(1, id);
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeConn(null, ps, conn);
		}
	}
	
	/**
	 * 关闭相关的连接信息。
	 * close rs,ps,and conn
	 * @param rs
	 * @param ps
	 * @param conn
	 */
	public static void closeConn(ResultSet rs, Statement ps, Connection conn){
		// Each argument may be null and is then skipped, so callers can pass null for the parts
		// they never opened or did not keep.
		if(rs!=null){
			// Close errors are ignored one by one, so a failure on the result set or statement
			// does not keep the connection open.
			try{
				rs.close();
			}catch(Exception e){

			}
		}
		if(ps!=null){
			try{
				ps.close();
			}catch(Exception e){

			}
		}
		if(conn!=null){
			try{
				conn.close();
			}catch(Exception e){

			}
		}
	}
}
