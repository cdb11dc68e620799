package com.dortavo.yunpt.im;

import com.dortavo.jsxx.imc.service.IMCQunService;

/**
 * The IM group service of the yunpt platform server (eb RPC); the operations are those of IMCQunService.
 */
public interface IMCYunptQunService extends IMCQunService {
}
