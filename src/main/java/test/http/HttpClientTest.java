/*
 * Sends one POST request carrying a small JSON body to the /creatGroup path, then prints the
 * response body on success or the status code otherwise.
 */
package test.http;

import com.evletec.v8.im.net.http.client.HttpClient;
import com.evletec.v8.im.net.http.client.HttpClientResponse;

import org.apache.commons.io.IOUtils;
import org.apache.mina.http.api.HttpMethod;
import org.apache.mina.http.api.HttpStatus;

public class HttpClientTest {

	public static void main(String[] args) {

		HttpClient client = new HttpClient("/creatGroup", HttpMethod.POST, "");

		try {

			// 写入body
			String sendbody = "{\"id\":\"01\",\"name\":\"测试群\"}";
			// The body is written to the request stream before connect is called.
			client.getRequestOutputStream().write(sendbody.getBytes("UTF-8"));
			HttpClientResponse response = client.connect(true);
			if (response.getStatus() == HttpStatus.SUCCESS_OK) {
				// With no charset given, IOUtils decodes the body using the platform default
				// charset.
				String res = IOUtils.toString(response.getInputStream());
				System.out.println(res);
			} else {
				System.out.println(response.getStatus());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on a non-OK status and after an exception alike.
			client.close();
		}
	}

}
