package com.evletec.v8.im.net.http.client;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.http.HttpClientDecoder;
import org.apache.mina.http.HttpClientEncoder;
import org.apache.mina.http.api.HttpEndOfContent;
import org.apache.mina.http.api.HttpStatus;
import org.apache.mina.http.api.HttpVersion;

/**
 * HTTP客户端编解码：请求由mina-http的HttpClientEncoder编码(请求体IoBuffer原样发送)；
 * 响应解码为HttpClientResponse，然后是响应体IoBuffer，最后是HttpEndOfContent。
 * (mina-http 2.1.4的HttpClientDecoder把状态行也当作响应头解析，无法使用)
 */
public class HttpClientCodec extends ProtocolCodecFilter {

	public HttpClientCodec() {
		super(new HttpClientEncoder(), new ResponseDecoder());
	}

	private static class ResponseDecoder extends ProtocolDecoderAdapter {

		/** 未收齐的响应头 */
		private static final String HEAD = "ht.cl.head";
		/** 剩余的响应体长度，-1为读到连接关闭 */
		private static final String BODY_REMAINING = "ht.cl.brb";

		@Override
		public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			Long remaining = (Long) session.getAttribute(BODY_REMAINING);
			if (remaining == null) {
				decodeHead(session, in, out);
				return;
			}
			int len = remaining < 0 ? in.remaining() : (int) Math.min(remaining, in.remaining());
			byte[] body = new byte[len];
			in.get(body);
			out.write(IoBuffer.wrap(body));
			if (remaining >= 0) {
				remaining -= len;
				if (remaining == 0) {
					endOfContent(session, out);
				} else {
					session.setAttribute(BODY_REMAINING, remaining);
				}
			}
		}

		private void decodeHead(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// 响应头可能分几次到达，先收齐到空行
			IoBuffer head = (IoBuffer) session.getAttribute(HEAD);
			if (head == null) {
				head = IoBuffer.allocate(in.remaining()).setAutoExpand(true);
				session.setAttribute(HEAD, head);
			}
			head.put(in);
			int end = -1;
			for (int i = 0; i + 3 < head.position(); i++) {
				if (head.get(i) == '\r' && head.get(i + 1) == '\n' && head.get(i + 2) == '\r' && head.get(i + 3) == '\n') {
					end = i;
					break;
				}
			}
			if (end < 0) {
				return;
			}
			session.removeAttribute(HEAD);
			head.flip();
			byte[] bytes = new byte[end];
			head.get(bytes);
			head.skip(4);

			String[] lines = HttpClientDecoder.HEADERS_BODY_PATTERN.split(new String(bytes, StandardCharsets.UTF_8));
			String[] statusline = HttpClientDecoder.RESPONSE_LINE_PATTERN.split(lines[0], 3);
			HttpStatus status = null;
			for (HttpStatus st : HttpStatus.values()) {
				if (st.code() == Integer.parseInt(statusline[1])) {
					status = st;
				}
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				String[] header = HttpClientDecoder.HEADER_VALUE_PATTERN.split(lines[i], 2);
				headers.put(header[0].toLowerCase(), header.length > 1 ? header[1].trim() : "");
			}
			out.write(new HttpClientResponse(HttpVersion.fromString(statusline[0]), status, headers));

			String length = headers.get("content-length");
			if (length == null) {
				session.setAttribute(BODY_REMAINING, -1L);
			} else if (Long.parseLong(length) > 0) {
				session.setAttribute(BODY_REMAINING, Long.parseLong(length));
			} else {
				endOfContent(session, out);
			}
			// 与响应头一起到达的响应体
			if (head.hasRemaining() && session.getAttribute(BODY_REMAINING) != null) {
				decode(session, head, out);
			}
		}

		private void endOfContent(IoSession session, ProtocolDecoderOutput out) {
			session.removeAttribute(BODY_REMAINING);
			out.write(new HttpEndOfContent());
		}

		/**
		 * 没有Content-Length时响应体到连接关闭为止
		 */
		@Override
		public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
			if (session.getAttribute(BODY_REMAINING) != null) {
				endOfContent(session, out);
			}
		}
	}
}
