package com.dortavo.yxx.dd.service;

import com.dortavo.yxx.dd.model.Dd_order_item;
import com.dortavo.yxx.dd.model.Dd_tc;
import com.dortavo.yxx.dd.model.Dd_trial_record;

import eb.dao.DataAccessException;
import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * Order and package queries. Every method except getYhTc declares a checked exception, so callers
 * must catch or propagate it.
 */
public interface OrderService extends Service{

	/**
	 * 下单
	 * @param userid
	 * @param items
	 * @param je
	 * @param mthd
	 * @param p_order_id
	 * @return 订单号
	 */
	public String createOrder(String userid,List<Dd_order_item> items,double je,short mthd,String p_order_id)throws Exception;
	/**
	 * 获取套餐
	 * @param lx
	 * @throws Exception
	 */
	public List<Dd_tc> getTcs(int lx)throws Exception;
	/**
	 * 获取个人套餐
	 * @param userid
	 * @return
	 * @throws Exception 
	 */
	public List<Dd_tc> getTcs(int lx,String userid)throws Exception;
	/**
	 * 获取班级套餐
	 * @param dw_id
	 * @param dw_lb
	 * @return
	 * @throws Exception 
	 */
	public List<Dd_tc> getTcs(int lx,String dw_id,String dw_lb)throws Exception;
	/**
	 * 获取套餐分享
	 * @param lx
	 * @param userid
	 * @param yhdm
	 * @return
	 * @throws Exception
	 */
	public List<Dd_tc> getTcFxs(int lx,String userid,String yhdm)throws Exception;
	/**
	 * 获取套餐科目
	 * @param lx
	 * @param userid
	 * @return
	 * @throws Exception 
	 */
	public List<Map<String,String>> getTcKm(int lx,String userid)throws Exception;
	/**
	 * 获取套餐
	 * @param lx
	 * @param userid
	 * @param subject_Id
	 * @return
	 * @throws Exception 
	 */
	public List<Dd_tc> getKmTcs(int lx,String userid,String subject_Id)throws Exception;
	/**
	 * 验证订单信息
	 * @param userid
	 * @param orderid
	 * @param outTradeNo
	 * @return
	 */
	public boolean check(String userid, String orderid,String outTradeNo)throws Exception;
	/**
	 * Declares no checked exception, unlike its neighbours, so any failure can reach the caller
	 * only as an unchecked exception.
	 */
	public List<Dd_tc> getYhTc(String userid, String proid,int isForDept) ;

	/**
	 * 获取试用记录
	 * @param userId
	 * @param proId
	 * @return
	 * @throws DataAccessException
	 */
	public List<Dd_trial_record>getProTrialRecord(String userId, String proId)throws DataAccessException;

	/**
	 * Takes userId before proId, as getProTrialRecord does. Swapping the two String arguments
	 * still compiles.
	 */
	public boolean addUserProTrial(String userId,String proId)throws DataAccessException ; 


	public List<Dd_tc> getAllProduct(String userId)throws DataAccessException ;
}
