package com.dortavo.yxx.dd.model;

/**
 * A record that a user used the free trial of a product (see OrderService#getProTrialRecord).
 */
public class Dd_trial_record implements eb.io.Serializable {

	private static final long serialVersionUID = 1L;
}
