/*
 * String codes for each payment channel group: each group gives the response code that marks
 * success and the record status codes for success, void and refund. Record statuses are "0", "3"
 * and "4" in every group, ALL included, while success response codes differ between groups, so a
 * response code must be checked against its own group's constant. The class has only public static
 * final String fields and no methods or state.
 */
package com.elvomex.mpay.integration.fi;

public class FIConstant {
	//For OCTOPUS
	public static final String OCTOPUS_RESPCODE_SUCCESS = "C000";
	/**
	 * The response code above, "C000", is also the success code of PRC, N9BILL, LAKALA, BOCRMB and
	 * the OCTOPUSM, MASTERM, TENPAYM, VM2M, ALIPAYM, LAKALAM and VM3M groups, so that value alone
	 * does not show which of these channels replied.
	 */
	public static final String OCTOPUS_RECSTATUS_SUCCESS = "0";
	/**
	 * Statuses jump from success "0" to void "3"; no group in this class defines a constant for
	 * "1" or "2".
	 */
	public static final String OCTOPUS_RECSTATUS_VOID = "3";
	public static final String OCTOPUS_RECSTATUS_REFUND = "4";
	
	//For PRC
	public static final String PRC_RESPCODE_SUCCESS = "C000";
	public static final String PRC_RECSTATUS_SUCCESS = "0";
	public static final String PRC_RECSTATUS_VOID = "3";
	public static final String PRC_RECSTATUS_REFUND = "4";
	
	//For N9BILL
	public static final String N9BILL_RESPCODE_SUCCESS = "C000";
	public static final String N9BILL_RECSTATUS_SUCCESS = "0";
	public static final String N9BILL_RECSTATUS_VOID = "3";
	public static final String N9BILL_RECSTATUS_REFUND = "4";
	
	//For VISA
	public static final String VISA_RESPCODE_SUCCESS = "400";
	/**
	 * VISA uses a three-character success code, "400"; these are String constants, so with equals
	 * a reply of "0400" or " 400" does not match.
	 */
	public static final String VISA_RECSTATUS_SUCCESS = "0";
	public static final String VISA_RECSTATUS_VOID = "3";
	public static final String VISA_RECSTATUS_REFUND = "4";
	
	//For MASTER
	public static final String MASTER_RESPCODE_SUCCESS = "600";
	public static final String MASTER_RECSTATUS_SUCCESS = "0";
	public static final String MASTER_RECSTATUS_VOID = "3";
	public static final String MASTER_RECSTATUS_REFUND = "4";
	
	//For VM
	public static final String VM_RESPCODE_SUCCESS = "D00";
	public static final String VM_RECSTATUS_SUCCESS = "0";
	public static final String VM_RECSTATUS_VOID = "3";
	public static final String VM_RECSTATUS_REFUND = "4";
	
	//For MASTERPC
	public static final String MASTERPC_RESPCODE_SUCCESS = "B00";
	/**
	 * MASTERPC's success code "B00" differs from MASTER's "600", so the two groups cannot stand in
	 * for each other when a reply is checked.
	 */
	public static final String MASTERPC_RECSTATUS_SUCCESS = "0";
	public static final String MASTERPC_RECSTATUS_VOID = "3";
	public static final String MASTERPC_RECSTATUS_REFUND = "4";
	
	//For TENPAY
	public static final String TENPAY_RESPCODE_SUCCESS = "E00";
	public static final String TENPAY_RECSTATUS_SUCCESS = "0";
	public static final String TENPAY_RECSTATUS_VOID = "3";
	public static final String TENPAY_RECSTATUS_REFUND = "4";
	
	//For VM3
	public static final String VM3_RESPCODE_SUCCESS = "G000";
	/**
	 * VM3 shares "G000" with VM2, while VM uses "D00"; a "G000" reply fits either VM2 or VM3.
	 */
	public static final String VM3_RECSTATUS_SUCCESS = "0";
	public static final String VM3_RECSTATUS_VOID = "3";
	public static final String VM3_RECSTATUS_REFUND = "4";
	
	//For CUP
	public static final String CUP_RESPCODE_SUCCESS = "300";
	public static final String CUP_RECSTATUS_SUCCESS = "0";
	public static final String CUP_RECSTATUS_VOID = "3";
	public static final String CUP_RECSTATUS_REFUND = "4";
	
	//For LAKALA
	public static final String LAKALA_RESPCODE_SUCCESS = "C000";
	public static final String LAKALA_RECSTATUS_SUCCESS = "0";
	public static final String LAKALA_RECSTATUS_VOID = "3";
	public static final String LAKALA_RECSTATUS_REFUND = "4";
	
	//For CUPI
	public static final String CUPI_RESPCODE_SUCCESS = "F00";
	/**
	 * CUPI expects "F00", unlike CUP's "300" above.
	 */
	public static final String CUPI_RECSTATUS_SUCCESS = "0";
	public static final String CUPI_RECSTATUS_VOID = "3";
	public static final String CUPI_RECSTATUS_REFUND = "4";
		
	//For VM2
	public static final String VM2_RESPCODE_SUCCESS = "G000";
	public static final String VM2_RECSTATUS_SUCCESS = "0";
	public static final String VM2_RECSTATUS_VOID = "3";
	public static final String VM2_RECSTATUS_REFUND = "4";
	
	//For ALIPAY
	public static final String ALIPAY_RESPCODE_SUCCESS = "800";
	/**
	 * ALIPAY succeeds on "800", while ALIPAYM below uses "C000".
	 */
	public static final String ALIPAY_RECSTATUS_SUCCESS = "0";
	public static final String ALIPAY_RECSTATUS_VOID = "3";
	public static final String ALIPAY_RECSTATUS_REFUND = "4";
	
	//For PayPal (PayPal)
	public static final String PAYPAL_RESPCODE_SUCCESS = "500";
	public static final String PAYPAL_RECSTATUS_SUCCESS = "0";
	public static final String PAYPAL_RECSTATUS_VOID = "3";
	public static final String PAYPAL_RECSTATUS_REFUND = "4";
	
	//For OCTOPUSM (OCTOPUSM)
	public static final String OCTOPUSM_RESPCODE_SUCCESS = "C000";
	/**
	 * Each group from OCTOPUSM to VM3M uses "C000" whatever its base group's code is, e.g. MASTERM
	 * is "C000" while MASTER is "600".
	 */
	public static final String OCTOPUSM_RECSTATUS_SUCCESS = "0";
	public static final String OCTOPUSM_RECSTATUS_VOID = "3";
	public static final String OCTOPUSM_RECSTATUS_REFUND = "4";
	
	//For MASTERM (MASTERM)
	public static final String MASTERM_RESPCODE_SUCCESS = "C000";
	public static final String MASTERM_RECSTATUS_SUCCESS = "0";
	public static final String MASTERM_RECSTATUS_VOID = "3";
	public static final String MASTERM_RECSTATUS_REFUND = "4";
	
	//For TENPAYM (TENPAYM)
	public static final String TENPAYM_RESPCODE_SUCCESS = "C000";
	public static final String TENPAYM_RECSTATUS_SUCCESS = "0";
	public static final String TENPAYM_RECSTATUS_VOID = "3";
	public static final String TENPAYM_RECSTATUS_REFUND = "4";
	
	//For VM2M (VM2M)
	public static final String VM2M_RESPCODE_SUCCESS = "C000";
	public static final String VM2M_RECSTATUS_SUCCESS = "0";
	public static final String VM2M_RECSTATUS_VOID = "3";
	public static final String VM2M_RECSTATUS_REFUND = "4";
	
	//For ALIPAYM (ALIPAYM)
	public static final String ALIPAYM_RESPCODE_SUCCESS = "C000";
	public static final String ALIPAYM_RECSTATUS_SUCCESS = "0";
	public static final String ALIPAYM_RECSTATUS_VOID = "3";
	public static final String ALIPAYM_RECSTATUS_REFUND = "4";
	
	//For LAKALAM (LAKALAM)
	public static final String LAKALAM_RESPCODE_SUCCESS = "C000";
	public static final String LAKALAM_RECSTATUS_SUCCESS = "0";
	public static final String LAKALAM_RECSTATUS_VOID = "3";
	public static final String LAKALAM_RECSTATUS_REFUND = "4";
	
	//For VM3M (VM3M)
	public static final String VM3M_RESPCODE_SUCCESS = "C000";
	public static final String VM3M_RECSTATUS_SUCCESS = "0";
	public static final String VM3M_RECSTATUS_VOID = "3";
	public static final String VM3M_RECSTATUS_REFUND = "4";
	
	//For PPS (PPS)
	public static final String PPS_RESPCODE_SUCCESS = "70000";
	/**
	 * PPS is the only group with a five-character success code, "70000".
	 */
	public static final String PPS_RECSTATUS_SUCCESS = "0";
	public static final String PPS_RECSTATUS_VOID = "3";
	public static final String PPS_RECSTATUS_REFUND = "4";


	//For JETCOVM (JETCOVM)
	public static final String JETCOVM_RESPCODE_SUCCESS = "A00";
	/**
	 * JETCOVM uses "A00", not the "C000" of the OCTOPUSM-to-VM3M groups nor VM's "D00".
	 */
	public static final String JETCOVM_RECSTATUS_SUCCESS = "0";
	public static final String JETCOVM_RECSTATUS_VOID = "3";
	public static final String JETCOVM_RECSTATUS_REFUND = "4";

	//For BOCRMB
	public static final String BOCRMB_RESPCODE_SUCCESS = "C000";
	public static final String BOCRMB_RECSTATUS_SUCCESS = "0";
	public static final String BOCRMB_RECSTATUS_VOID = "3";
	public static final String BOCRMB_RECSTATUS_REFUND = "4";

	//For ALL
	public static final String ALL_RECSTATUS_SUCCESS = "0";
	public static final String ALL_RECSTATUS_VOID = "3";
	public static final String ALL_RECSTATUS_REFUND = "4";

}
