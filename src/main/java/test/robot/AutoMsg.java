/*
 * Simulates one incoming system message: start launches a background thread that waits two
 * seconds, builds a SYSTEM-type JSON message and passes it to IMClient.onMessage as if received.
 * The message goes from the given user to the current user; when the id resolves to a group, it
 * goes from the group's first member to the group. The shared isRun flag ends the loop: the thread
 * clears it after one successful delivery, and stop clears it from outside.
 */
package test.robot;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.user.Group;
import com.evletec.v8.im.client.user.Personal;
import com.evletec.v8.im.client.user.User;
import com.evletec.v8.im.client.user.UserManager;
import com.evletec.v8.im.em.ContentType;
import com.evletec.v8.im.utils.IDUtils;

import java.util.Date;

import org.json.JSONObject;

public class AutoMsg {

	/**
	 * Volatile so a write by stop on another thread is seen by the loop.
	 */
	static volatile boolean isRun = false;

	static String taskText = "{\"taskID\":\"Taskid\",\"taskTitle\":\"测试任务标题\",\"surl\":\"https://www.portal.example\",scontent:\"社区是疫情防控的第一线。新冠肺炎疫情发生以来，广大社区工作者响应党中央号召，广泛动员组织群众，全面落实联防联控措施，为有效切断疫情扩散蔓延渠道、构筑疫情防控人民防线付出了巨大努力。我们向奋战在一线的广大社区工作者致以最崇高的敬意！\"}";

	static String sysText = "<p><center><h1>重要提醒</h1></center></p><p>系统：2020-02-18</p><p>测试的提示内容!</p>";

	static String[] texts = { "[{\"face\":\"classical,3\"}]",
			"[{\"text\":\"如果你得罪了老板，失去的只是一份工作；如果你得罪了客户，失去的不过是一份订单；是的，世上只有一个人可以得罪：你给她脸色看，你冲她发牢骚，你大声顶撞她，甚至当 着她的面摔碗，她都不会记恨你，原因很简单，因为她是你的母亲。\"}]",
			"[{\"text\":\"有位非常漂亮的女同事，有天起晚了没有时间化妆便急忙冲到公司。结果那天她被记旷工了……吃惊！\"}]",
			"[{\"text\":\"有一个人叫真咯嗦，娶了个老婆叫要你管，生了个儿子叫麻烦。有一天麻烦不见了！夫妻俩就去报案。警察问爸爸：请问这位男士你叫啥名字？爸爸说:真咯嗦。警察很生气，然后 他又问妈妈叫啥名字。妈妈说:要你管。警察非常生气的说:你们要干什么?夫妻俩说：找麻烦。\"}]",
			"[{\"text\":\"悟空和唐僧一起上某卫视非诚勿扰,悟空上台,24盏灯全灭。理由:1.没房没车只有一根破棍. 2.保镖职业危险.3.动不动打妖精,对女生不温柔. 4.坐过牢,曾被压五指山下500年。唐僧上台，哗!灯全亮。 理由:1.公务员； 2.皇上兄弟，后台最硬 3.精通梵文等外语 4.长得帅 5.最关键一点：有宝马！\"}]",
			"[{\"text\":\"哈哈\"}]",
			"[{\"html\":\"<p>...</p>\"}]",
			"[{\"face\":\"classical,14\"}]",

	};

	public static void start(String userid) {

		isRun = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (isRun) {

					// 休眠一下
					try {
						// An interruption is only printed, and the loop carries on.
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					try {

						// 如果是群，则以第一个群成员作为发送者
						String fromid = userid;
						String to = UserManager.getCurrentUser().getId();
						User user = UserManager.getUser(userid);
						if (user instanceof Group) {
							Group group = (Group) user;
							// An empty member list makes this throw; the catch prints it and the
							// loop retries after the next sleep.
							Personal p = group.getMemberList().get(0);
							fromid = p.getId();
							to = group.getId();

						}

						// 生产消息，推动给自己
						JSONObject jsmsg = new JSONObject();
						jsmsg.put("id", IDUtils.getGUID());
						// Milliseconds since the epoch.
						jsmsg.put("sendTime", new Date().getTime());
						jsmsg.put("contentType", ContentType.SYSTEM.value());
						jsmsg.put("content", sysText);
						jsmsg.put("from", fromid);
						jsmsg.put("to", to);

						// 模拟接收消息处理
						IMClient.onMessage(jsmsg.toString());

						// 仅运行一次，则退出
						isRun = false;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void stop() {
		// Checked before each pass, so a pass already past the check still completes.
		isRun = false;
	}

}
