package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.service.IMCService;

/**
 * The IM message / notice service of the yxx server (eb RPC); the operations are those of IMCService.
 */
public interface IMCYxxService extends IMCService {
}
