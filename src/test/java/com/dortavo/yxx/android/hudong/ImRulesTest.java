/*
 * Checks the rules under the 互动 jobs directly, without screens: a message body built of parts and
 * parsed back, an @ mention and a withdraw notice turned into body parts, and the IM addresses
 * built from user and group ids and read back from them. It runs under Robolectric with the app's
 * Application, and the address test first sets the app id and domain in the global parameter
 * provider.
 */
package com.dortavo.yxx.android.hudong;

import static org.junit.Assert.*;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrAt;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrWithdraw;
import com.dortavo.yxx.android.application.ZnpcApplication;
import com.dortavo.yxx.android.hudong.hh.chat.v2.item.at.AtUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eb.client.ParamProviderFactory;

/** Rules the 互动 jobs rest on: message bodies, @ in groups, withdraw bodies, IM addresses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZnpcApplication.class)
public class ImRulesTest {

	@Test
	public void bodyBuildParseAtAndWithdraw() {
		MsgParse m = new MsgParse();
		// Text that looks like markup survives as plain text in the body.
		m.add("看图 <1>");
		NrImage img = new NrImage("obj9");
		img.setLength(2048);
		m.add(img);
		// Parsing the built body yields its parts in order, with the image's id and length kept.
		List<NrObject> back = new MsgParse(m.getBody()).list();
		assertEquals(2, back.size());
		assertTrue(NrText.isMe(back.get(0).getId()));
		assertEquals("看图 <1>", back.get(0).getDesc());
		assertTrue(NrImage.isMe(back.get(1).getId()));
		assertEquals("obj9", back.get(1).getHref());
		assertEquals(2048, back.get(1).getLength());

		// @ of a member in a group: the mention becomes an NrAt naming him, the rest stays text
		List<NrObject> at = AtUtils.patternAt("@张小明 明天交作业", new ArrayList<String>(Arrays.asList("s1:张小明"))).list();
		assertTrue(NrAt.isMe(at.get(0).getId()));
		assertEquals("s1", at.get(0).getHref());
		// The text after the mention keeps its leading space.
		assertEquals(" 明天交作业", at.get(1).getDesc());

		// the withdraw body the chat sends names the withdrawn packet and is shown to everyone
		NrObject xd = new MsgParse(AtUtils.patternAt("{<XD H=\"p1\" P=\"jsz=~all\">王老师撤回了一条消息</XD>}", null).getBody()).list().get(0);
		assertTrue(NrWithdraw.isMe(xd.getId()));
		assertEquals("p1", xd.getHref());
		assertEquals("~all", xd.getParam("jsz"));
		assertEquals("王老师撤回了一条消息", xd.getDesc());
	}

	@Test
	public void addresses() {
		// The address helpers read these global settings, so both are set first.
		ParamProviderFactory.getParamProvider().setImAppID("yxxim");
		ParamProviderFactory.getParamProvider().setImDomain("127.0.0.1");
		// A user address is the app id, an underscore and the user id at the domain; a group
		// address is under the conference subdomain.
		assertEquals("yxxim_s1@127.0.0.1", IMManager.getImUrl("s1"));
		assertEquals("q1@conference.127.0.0.1", IMManager.getImQunOrDiscussUrl("q1"));
		// Reading back drops the resource after the slash and, in a group sender, the app id
		// prefix and the part after the tilde.
		assertEquals("s1", IMMsg.getAppUserid("yxxim_s1@127.0.0.1/android"));
		assertEquals("q1", IMMsg.getReceiveId("q1@conference.127.0.0.1"));
		assertEquals("t1", IMMsg.getUserIdFromQunMessageFrom("q1@conference.127.0.0.1/yxxim_t1~3"));
	}
}
