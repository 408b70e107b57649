/*
 * Keeps one line-based chat connection to the server over Apache MINA and sends plain text
 * commands over it. Outgoing data passes through compression, a text-line codec, a write executor
 * and, when enabled, SSL. getInstance caches a single client and replaces it when a different
 * userid is asked for. The constructor reads host and port from ClientConfig and builds the
 * connector, but no socket is opened until connect stores a session. After that, login, the query
 * commands, sendMessage and the online-state messages write through that session; each does
 * nothing, or returns false, while session is null.
 */
package com.evletec.v8.im.net.chat;

import com.evletec.v8.im.ClientConfig;
import com.evletec.v8.im.client.template.bean.Message;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.em.OnlineState;
import com.evletec.v8.im.net.ssl.BogusSslContextFactory;
import com.evletec.v8.im.utils.IDUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Date;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoEventType;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.compression.CompressionFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatClient {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ChatClient.class);

	/** IP地址. */
	private String host = "localhost";
	/** 端口. */
	private int port = 9002;
	/** 是否需要数字证书验证. */
	private boolean useSsl = true;

	private final String userid;
	private final IoHandler handler;
	private NioSocketConnector connector;
	private IoSession session;
	/**
	 * Static and read only when init builds the codec, so setEncoding after construction affects
	 * only clients created later, not this connector.
	 */
	public static String encoding = "UTF-8";
	
	private static ChatClient instance = null;
	
	/**
	 * A new client is built when none exists or the cached one belongs to another userid. Asking
	 * for the same userid returns the cached client even if the callback or useSsl differ, and a
	 * replaced client is not disconnected here.
	 */
	public static ChatClient getInstance(String userid, ChatClientHandler.Callback chatcalback, boolean useSsl) {
		if (instance == null || !instance.userid.equals(userid)) {
			instance = new ChatClient(userid, new ChatClientHandler(chatcalback), useSsl);
		}
		return instance;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding the encoding to set
	 */
	public void setEncoding(String encoding) {
		ChatClient.encoding = encoding;
	}

	/**
	 * Throws for a null userid. The handler is not checked and is passed straight to the connector
	 * in init.
	 */
	public ChatClient(String userid, IoHandler handler, boolean useSsl ) {
		if (userid == null)
			throw new IllegalArgumentException("Userid can not be null.");
		this.userid = userid;
		this.handler = handler;
		this.useSsl = useSsl;
		//读取系统参数
		host = ClientConfig.getServerHost();
		port = ClientConfig.getChatPort();
		//初始化客户端
		init();
	}

	void init() {
		try {
			connector = new NioSocketConnector();
			connector.setConnectTimeoutMillis(30 * 1000L);
			connector.getFilterChain().addLast("mdc", new MdcInjectionFilter());
			connector.getFilterChain().addLast("Compression", new CompressionFilter());	
			
			// 设置行加码器.
			TextLineCodecFactory lineCodec = new TextLineCodecFactory(Charset.forName(encoding));
			// Lines up to 1024*1024*2 = 2,097,152 characters can be encoded or decoded; a longer
			// line makes the codec fail for that message.
			lineCodec.setDecoderMaxLineLength(1024 * 1024 * 2);
			lineCodec.setEncoderMaxLineLength(1024 * 1024 * 2);
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(lineCodec));
			connector.getFilterChain().addLast("writer", new ExecutorFilter(IoEventType.WRITE)); // 心跳线程与界面线程的写入排队依次压缩
			
			// 加入ssl过滤.
			if (useSsl) {
				SSLContext sslContext = BogusSslContextFactory.getInstance(false);
				SslFilter sslFilter = new SslFilter(sslContext);
				sslFilter.setUseClientMode(true);
				// addFirst puts SSL ahead of every other filter, nearest the socket, so incoming
				// bytes are decrypted before they are decompressed and split into lines.
				connector.getFilterChain().addFirst("sslFilter", sslFilter);
			}

			connector.setHandler(this.handler);

		} catch (Exception e) {
			// Failures are only printed; connector can then stay null, and connect returns false
			// when its call throws.
			e.printStackTrace();
		}
	}

	/**
	 * 开始连接服务器.
	 * 
	 * @return boolean
	 */
	public boolean connect() {
		// 防止循环连接.
		if (session != null && session.isConnected())
			return true;
		try {
			ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
			// Blocks the calling thread until the connection is made or the 30-second timeout set
			// in init runs out.
			future.awaitUninterruptibly();
			if (!future.isConnected()) {
				return false;
			}
			session = future.getSession();
			return true;
		} catch (Exception e) {
			LOGGER.error(e.toString());
			return false;
		}
	}

	/**
	 * Writes "LOGIN <userid> <tpc>" as one line. The userid parameter is written as given, not
	 * this client's userid field.
	 */
	public void login(final String userid, final String tpc) {
		if (session != null) {
			session.write("LOGIN " + userid + " " + tpc);
		}
	}

	public void getOnlineUsers() {
		if (session != null) {
			session.write("ONLINE");
		}
	}

	public void loadWaitMessage() {
		if (session != null) {
			session.write("WAITMSG");
		}
	}
	
	public void loadTask() {
		if (session != null) {
			session.write("TASK");
		}
	}

	/**
	 * 发送消息到服务器.
	 * 
	 * @param msg
	 * @return boolean
	 */
	public boolean sendMessage(final String msg) {
		if (session != null) {
			try {
				// The write is asynchronous, so true means the message was queued, not delivered.
				session.write(msg);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public void quit() {
		if (session != null && session.isConnected()) {
			// The offline state is written before QUIT so that it precedes the command on the same
			// session.
			this.setOffline(); // 下线信息.
			session.write("QUIT");
			session.getCloseFuture();
			session.closeNow();
		}
	}

	/**
	 * Builds a Message with a fresh GUID, the current time in milliseconds, the online-state
	 * content type and the current user's state value. It is addressed to the empty string and
	 * sent as its toString form; any exception gives false.
	 */
	public boolean setOnline() {
		try {
			Message msg = new Message();
			msg.setId(IDUtils.getGUID());
			msg.setSendTime(new Date().getTime());
			msg.setContentType(ContentType.ONLINSTATE.value());// 信息类型.
			msg.setContent(UserManager.getCurrentUser().getState().toValue());// 在线信息.
			msg.setFrom(userid);
			msg.setTo("");
			return this.sendMessage(msg.toString());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same as setOnline, except the content is always the OFFLINE value.
	 */
	public boolean setOffline() {
		try {
			Message msg = new Message();
			msg.setId(IDUtils.getGUID());
			msg.setSendTime(new Date().getTime());
			msg.setContentType(ContentType.ONLINSTATE.value());// 信息类型.
			msg.setContent(OnlineState.OFFLINE.toValue());// 在线信息.
			msg.setFrom(userid);
			msg.setTo("");
			return this.sendMessage(msg.toString());
		} catch (Exception e) {
			return false;
		}
	}
}
