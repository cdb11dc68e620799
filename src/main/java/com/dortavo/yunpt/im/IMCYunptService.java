package com.dortavo.yunpt.im;

import com.dortavo.jsxx.imc.service.IMCService;

/**
 * The IM message / notice service of the yunpt platform server (eb RPC); the operations are those of
 * IMCService.
 */
public interface IMCYunptService extends IMCService {
}
