/*
 * 服务器替身 (stand-in server): IM part of the stand-in for the app's server (relay, object store, IMC* services).
 */
package stubserver.im;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.jsxx.imc.service.MessageObjectService;

import stubserver.StubServer;

/**
 * 服务器替身: avatars (IMCIconService, kept in memory per user) and the message objects' state
 * (MessageObjectService over the relay's object store).
 */
public class ImcObjectServiceImpl implements IMCIconService, MessageObjectService {

	private final ImServer im;

	ImcObjectServiceImpl(ImServer im) {
		this.im = im;
	}

	public IM_Icon getMyIcon(String userId) throws Exception {
		Object[] icon;
		synchronized (im.icons) {
			icon = userId == null ? null : im.icons.get(userId.toLowerCase());
		}
		if (icon == null) {
			return null;
		}
		IM_Icon i = new IM_Icon();
		i.setIconid((String) icon[0]);
		i.setUserid(userId);
		i.setMc((String) icon[1]);
		i.setImg((byte[]) icon[2]);
		return i;
	}

	public IM_Icon uploadMyIcon(String userId, byte[] img, String mc) throws Exception {
		String me = StubServer.currentUserId();
		if (me == null || !me.equalsIgnoreCase(userId)) {
			throw new Exception("只能修改自己的头像");
		}
		if (img == null || img.length == 0) {
			throw new Exception("头像为空");
		}
		synchronized (im.icons) {
			im.icons.put(userId.toLowerCase(), new Object[] { im.nextId("icon"), mc, img });
		}
		return getMyIcon(userId);
	}

	public boolean isUploadFinish(String objId) throws Exception {
		synchronized (im.objects) {
			ImServer.Obj o = im.objects.get(objId);
			return o != null && o.finished;
		}
	}

	public void delete(String objId) throws Exception {
		String me = StubServer.currentUserId();
		synchronized (im.objects) {
			ImServer.Obj o = im.objects.get(objId);
			if (o == null) {
				return;
			}
			if (me != null && o.owner != null && !me.equalsIgnoreCase(o.owner)) {
				throw new Exception("只能删除自己发送的文件");
			}
			im.objects.remove(objId);
		}
	}
}
