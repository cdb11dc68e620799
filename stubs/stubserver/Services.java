/*
 * 服务器替身 (stand-in server): registration of the service implementations of the stand-in for the app's server.
 */
package stubserver;

import stubserver.svc.*;

/**
 * 服务器替身: registers every service implementation of package stubserver.svc with the server.
 */
final class Services {

	private Services() {
	}

	static void registerAll(StubServer s) {
		EbServicesImpl ebs = new EbServicesImpl(s);
		s.register(eb.user.LoginService.class, ebs);
		s.register(eb.user.UserService.class, ebs);
		s.register(eb.android.update.UpdateService.class, ebs);
		s.register(eb.cache.CacheService.class, ebs);
		s.register(eb.sso.service.SsoService.class, ebs);
		s.register(com.dortavo.yxx.func.service.YxxIndexService.class, new YxxIndexServiceImpl(s));
		s.register(com.dortavo.yxx.dy.service.KmService.class, new KmServiceImpl(s));
		s.register(com.dortavo.znfx.xz.service.XzUserService.class, new XzUserServiceImpl(s));
		s.register(com.dortavo.znfx.xscx.client.service.XsCtjService.class, new XsCtjServiceImpl(s));
		s.register(com.dortavo.znfx.xscx.client.service.XscxService.class, new XscxServiceImpl(s));
		s.register(com.dortavo.znfx.bzr.client.service.BzrcxService.class, new BzrcxServiceImpl(s));
		s.register(com.dortavo.znfx.njz.client.service.NjzcxService.class, new NjzcxServiceImpl(s));
		s.register(com.dortavo.znfx.rkjs.client.service.RkjscxService.class, new RkjscxServiceImpl(s));
		s.register(com.dortavo.znfx.rkjs.server.KmkscjService.class, new KmkscjServiceImpl(s));
		s.register(com.dortavo.znfx.rkjs.client.service.ScjpService.class, new ScjpServiceImpl(s));
		s.register(com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService.class, new MKsXkCxServiceImpl(s));
		s.register(com.dortavo.znts.tsxl.client.service.TsxlCj_MxService.class, new TsxlCj_MxServiceImpl(s));
		s.register(com.dortavo.znpc2.teacher.xxt.service.JsXxtService.class, new JsXxtServiceImpl(s));
		s.register(com.dortavo.znpc2.teacher.xxt.service.JsXxtZyService.class, new JsXxtZyServiceImpl(s));
		s.register(com.dortavo.znpc2.student.xxt.service.XsXxtZyService.class, new XsXxtZyServiceImpl(s));
		s.register(com.dortavo.jeecms.service.CommentService.class, new CommentServiceImpl(s));
		s.register(com.dortavo.jeecms.service.ZcyqService.class, new ZcyqServiceImpl(s));
		s.register(com.dortavo.gktbzy.service.UserService.class, new GktbzyUserServiceImpl(s));
		s.register(com.dortavo.cms.client.service.NoticeInfoService.class, new NoticeInfoServiceImpl(s));
		s.register(com.dortavo.yxx.ts.service.TzService.class, new TzServiceImpl(s));
		s.register(com.dortavo.zypt2.jyhd.service.JyhdService.class, new JyhdServiceImpl(s));
		s.register(com.dortavo.zypt2.zzxx.service.ResnoteService.class, new ResnoteServiceImpl(s));
		s.register(com.dortavo.yxx.im.ts.service.ZyService.class, new ImTsZyServiceImpl(s));
		s.register(com.dortavo.znfx.bzr.client.service.FriendsService.class, new FriendsServiceImpl(s));
		s.register(com.dortavo.oa.im.service.OAService.class, new OAServiceImpl(s));
		s.register(com.dortavo.znts.zxlx.client.service.Ts_ZxlxService.class, new Ts_ZxlxServiceImpl(s));
		s.register(com.dortavo.znpc2.student.ts.service.XsXxbService.class, new XsXxbServiceImpl(s));
		s.register(com.dortavo.zypt2.lx.service.LxServiceDispatcher.class, new LxServiceDispatcherImpl(s));
		s.register(com.dortavo.zypt2.zzxx.service.ZzxxService.class, new ZzxxServiceImpl(s));
		s.register(com.dortavo.znpc2.student.tfb.service.TfbService.class, new TfbServiceImpl(s));
		s.register(com.dortavo.yxx.dd.service.OrderService.class, new DdOrderServiceImpl(s));
		s.register(com.dortavo.yxx.dy.service.OrderService.class, new DyOrderServiceImpl(s));
	}
}
