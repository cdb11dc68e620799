package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.service.IMCQunService;

/**
 * The IM group service of the yxx server (eb RPC); the operations are those of IMCQunService.
 */
public interface IMCYxxQunService extends IMCQunService {
}
