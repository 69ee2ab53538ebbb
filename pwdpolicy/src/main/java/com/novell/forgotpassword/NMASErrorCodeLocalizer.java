package com.novell.forgotpassword;

import com.novell.security.nmas.mgmt.NMASPwdException;

import java.util.ResourceBundle;

/**
 * <p>Utility class providing NMAS error code to message lookup.</p>
 */
public class NMASErrorCodeLocalizer
{
	/**
	 * Both fields are set only by the constructor. The bundle may be null, and then every lookup
	 * yields the generic message.
	 */
	private ResourceBundle m_rb = null;
	private NMASPwdException m_ex = null;	
	
	/**
	 * <p>Constructor.</p>
	 * <p>The exception parameter has an error code in it. The
	 * localized string which corresponds to the error code will
	 * be provided when the method getLocalizedNMASRuleMessage is called.</p>
	 */
	public NMASErrorCodeLocalizer(NMASPwdException ex, ResourceBundle rb)
	{		
		// ex must not be null, because getLocalizedNMASRuleMessage calls getNmasRetCode on it
		// before any check.
		m_rb = rb;
		m_ex = ex;

	}// NMASErrorCodeLocalizer()
	
	
	/**
	 * <p>Return localized NMAS Rule Message.</p>
	 * <p>The NMAS error code returned using getNmasRetCode is looked up
	 * in the resource bundle given to this class.</p>
	 *
	 * @return String, the localized error message.
	 * @see #NMASErrorCodeLocalizer
	 */
	public String getLocalizedNMASRuleMessage()
	{
		// Get exception NMAS error code
		int iErrorCode = m_ex.getNmasRetCode();
		// Return string
		String sLocString = null;
		
		// set to a generic value to provide at least some useful
		// information to the end user if a message is not found.
		String sGenericError = "Password change failed: " + iErrorCode;
		
		// If there is no resource bundle we can't do much else
		if (m_rb == null)
			return sGenericError;

		try{
			// Only the codes listed below are looked up. Each bundle key is the code written as a
			// decimal string, so -16003 reads key "-16003".
			switch(iErrorCode) {
			case -215:
				sLocString = m_rb.getString("-215");
				break;

			case -222:
				sLocString = m_rb.getString("-222");
				break;

			case -216:
				sLocString = m_rb.getString("-216");
				break;

			case -603:
				sLocString = m_rb.getString("-603");
				break;

			case -669:
				sLocString = m_rb.getString("-669");
				break;

			case -16000:
				sLocString = m_rb.getString("-16000");
				break;

			case -16001:
				sLocString = m_rb.getString("-16001");
				break;

			case -16002:
				sLocString = m_rb.getString("-16002");
				break;

			case -16003:
				sLocString = m_rb.getString("-16003");
				break;

			case -16004:
				sLocString = m_rb.getString("-16004");
				break;

			case -16005:
				sLocString = m_rb.getString("-16005");
				break;

			case -16006:
				sLocString = m_rb.getString("-16006");
				break;

			case -16007:
				sLocString = m_rb.getString("-16007");
				break;

			case -16008:
				sLocString = m_rb.getString("-16008");
				break;

			case -16009:
				sLocString = m_rb.getString("-16009");
				break;

			case -16010:
				sLocString = m_rb.getString("-16010");
				break;

			case -16011:
				sLocString = m_rb.getString("-16011");
				break;

			case -16012:
				sLocString = m_rb.getString("-16012");
				break;

			case -16013:
				sLocString = m_rb.getString("-16013");
				break;

			case -16014:
				sLocString = m_rb.getString("-16014");
				break;

			case -16015:
				sLocString = m_rb.getString("-16015");
				break;

			case -16016:
				sLocString = m_rb.getString("-16016");
				break;

			case -16017:
				sLocString = m_rb.getString("-16017");
				break;

			case -16018:
				sLocString = m_rb.getString("-16018");
				break;

			case -16019:
				sLocString = m_rb.getString("-16019");
				break;

			case -16020:
				sLocString = m_rb.getString("-16020");
				break;

			case -16021:
				sLocString = m_rb.getString("-16021");
				break;

			case -16022:
				sLocString = m_rb.getString("-16022");
				break;
			
			// Any other code, including 0 or a positive value, gets the generic text, e.g.
			// "Password change failed: 5".
			default:
				// just return the generic message
				return sGenericError;
			}

			// If everything went well and there were properties found
			// we should have generated a valid message.
			return sLocString;
			
		}catch(Exception ex) {
			
			// Reached when the bundle lacks the key for a listed code, so a missing translation
			// still returns the generic text instead of throwing.
			return sGenericError;
			
		}//catch
		
	}// getLocalizedNMASRuleMessage()
	
}// NMASErrorCodeLocalizer
