/*
 * RulesMap converts password policy settings between three forms: servlet request parameters from
 * the policy form, a HashMap keyed by directory attribute names with String values, and a
 * Properties object keyed by form field names for the JSP. getData builds the map from a request,
 * and getDefaultData supplies a starting map. The two show overloads fill the form Properties, one
 * from a map and one from a directory object's attributes, and store writes a map onto an
 * NSObject. Throughout, an empty string in the map means "remove this attribute", and store acts
 * on that rule. The TaskContext given to the constructor is used only to pack and unpack the
 * exclude list.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class RulesMap {

	/**
	 * Passed to eMFrameUtils.unpack in getData and to eMFrameUtils.pack in both show overloads; it
	 * stays null if the constructor received null.
	 */
	private TaskContext context = null;
	
	public RulesMap(TaskContext cxt) {
		context = cxt;
	}
	
	/**
	 * Builds a map of attribute name to String from the form and returns it as Object, though it
	 * is always a HashMap. Most numeric settings arrive as a pair: a "_Param" field holding the
	 * number and a checkbox flag. The value is copied first, and then the entry is overwritten
	 * with "" when the flag is exactly "false", so store deletes that attribute. Keys left out of
	 * the map entirely are never touched by store.
	 */
	public Object getData(HttpServletRequest req) {
		HashMap map = new HashMap();

		// Copied as-is; if the form omits Allow_Change, getParameter yields "", and store would
		// then delete the attribute.
		map.put("Password Allow Change", getParameter(req, "Allow_Change"));

		map.put("Password Minimum Length", getParameter(req, "Min_Length_Param"));
		// Only an explicit "false" clears the value. An absent flag gives "" through getParameter,
		// so the Min_Length_Param text is kept even when it is empty.
		if (getParameter(req, "Min_Length").equals("false"))
			map.put("Password Minimum Length", "");

		map.put("nspmMaximumLength", getParameter(req, "Max_Length_Param"));
		if (getParameter(req, "Max_Length").equals("false"))
			map.put("nspmMaximumLength", "");

		map.put("Login Grace Limit", getParameter(req, "Login_Grace_Limit_Param"));
		if (getParameter(req, "Login_Grace_Limit").equals("false"))
			map.put("Login Grace Limit", "");

		map.put("nspmMaxConsecutiveCharacters", getParameter(req, "Max_Consecutive_Chars_Param"));
		if (getParameter(req, "Max_Consecutive_Chars").equals("false"))
			map.put("nspmMaxConsecutiveCharacters", "");

		map.put("nspmMaxRepeatedCharacters", getParameter(req, "Max_Repeated_Chars_Param"));
		if (getParameter(req, "Max_Repeated_Chars").equals("false"))
			map.put("nspmMaxRepeatedCharacters", "");

		// The numeric sub-settings are read only when this is "true". Otherwise the first/last
		// keys never enter the map, and store leaves those attributes as they are.
		map.put("nspmNumericCharactersAllowed", getParameter(req, "Allow_Numeric"));
		if  (getParameter(req, "Allow_Numeric").equals("true")) {
			// The form asks whether a digit may come first, and the stored value is passed through
			// PolicyUtil.reverseLogic. show applies reverseLogic again when it fills the same form
			// field.
			map.put("nspmNumericAsFirstCharacter", PolicyUtil.reverseLogic(getParameter(req, "Allow_Num_As_First")));
			map.put("nspmNumericAsLastCharacter", PolicyUtil.reverseLogic(getParameter(req, "Allow_Num_As_Last")));
			map.put("nspmMinNumericCharacters", getParameter(req, "Min_Number_Chars_Param"));
			map.put("nspmMaxNumericCharacters", getParameter(req, "Max_Number_Chars_Param"));
		}
		// These clear-checks sit outside the Allow_Numeric block. An unchecked limit therefore
		// still adds a "" entry and deletes the attribute even when numeric characters are not
		// allowed.
		if (getParameter(req, "Min_Number_Chars").equals("false"))
			map.put("nspmMinNumericCharacters", "");
		if (getParameter(req, "Max_Number_Chars").equals("false"))
			map.put("nspmMaxNumericCharacters", "");

		// The case limits are copied unconditionally, with no enable switch; only their own flags
		// below can blank them.
		map.put("nspmMinLowerCaseCharacters", getParameter(req, "Min_Lower_Case_Param"));
		map.put("nspmMaxLowerCaseCharacters", getParameter(req, "Max_Lower_Case_Param"));
		map.put("nspmMinUpperCaseCharacters", getParameter(req, "Min_Upper_Case_Param"));
		map.put("nspmMaxUpperCaseCharacters", getParameter(req, "Max_Upper_Case_Param"));
		if (getParameter(req, "Min_Lower_Case").equals("false"))
			map.put("nspmMinLowerCaseCharacters", "");
		if (getParameter(req, "Max_Lower_Case").equals("false"))
			map.put("nspmMaxLowerCaseCharacters", "");
		if (getParameter(req, "Min_Upper_Case").equals("false"))
			map.put("nspmMinUpperCaseCharacters", "");
		if (getParameter(req, "Max_Upper_Case").equals("false"))
			map.put("nspmMaxUpperCaseCharacters", "");

		map.put("nspmMinUniqueCharacters", getParameter(req, "Min_Unique_Param"));
		if (getParameter(req, "Min_Unique").equals("false"))
			map.put("nspmMinUniqueCharacters", "");

		// The entered interval goes through PolicyUtil.convertToSecs before it is stored. Both
		// show overloads reverse this for the form with PolicyUtil.convertToDays.
		map.put("Password Expiration Interval", PolicyUtil.convertToSecs(getParameter(req, "Expiration_Interval_Param")));
		if (getParameter(req, "Expiration_Interval").equals("false"))
			map.put("Password Expiration Interval", "");

		map.put("nspmMinPasswordLifetime", PolicyUtil.convertToSecs(getParameter(req, "Min_Lifetime_Param")));
		if (getParameter(req, "Min_Lifetime").equals("false"))
			map.put("nspmMinPasswordLifetime", "");

		// Copied as-is, like Allow_Change; the history settings below are read only when this is
		// exactly "true".
		map.put("Password Unique Required", getParameter(req, "Unique_Required"));
		if (getParameter(req, "Unique_Required").equals("true")) {
			map.put("nspmPasswordHistoryLimit", getParameter(req, "History_Limit_Param"));
			map.put("nspmPasswordHistoryExpiration", PolicyUtil.convertToSecs(getParameter(req, "History_Expiration_Param")));
		}
		// As with the numeric limits, this check runs even when uniqueness is not required, so an
		// unchecked flag still schedules deletion.
		if (getParameter(req, "History_Limit").equals("false"))
			map.put("nspmPasswordHistoryLimit", "");
		if (getParameter(req, "History_Expiration").equals("false"))
			map.put("nspmPasswordHistoryExpiration", "");

		// The special-character settings follow the same pattern as the numeric block: they are
		// gated by the allow switch, and their limits are cleared by flags outside the gate.
		map.put("nspmSpecialCharactersAllowed", getParameter(req, "Allow_Specials"));
		if (getParameter(req, "Allow_Specials").equals("true")) {
			map.put("nspmSpecialAsFirstCharacter", PolicyUtil.reverseLogic(getParameter(req, "Special_As_First")));
			map.put("nspmSpecialAsLastCharacter", PolicyUtil.reverseLogic(getParameter(req, "Special_As_Last")));
			map.put("nspmMinSpecialCharacters", getParameter(req, "Min_Special_Param"));
			map.put("nspmMaxSpecialCharacters", getParameter(req, "Max_Special_Param"));
		}
		if (getParameter(req, "Min_Special").equals("false"))
			map.put("nspmMinSpecialCharacters", "");
		if (getParameter(req, "Max_Special").equals("false"))
			map.put("nspmMaxSpecialCharacters", "");

		// the exclude list arrives packed and is stored one entry per line
		String sList = getParameter(req, "Exclude_List_Param");
		// An empty packed string skips unpacking and stores "", which store treats as a delete.
		if (!sList.equals("")) {
			// A null result from unpack also ends up as "" in the map.
			String[] arVals = eMFrameUtils.unpack(sList, context);
			if (arVals != null) {
				StringBuffer sb = new StringBuffer();
				// Each entry is followed by "\n". For example, entries "abc" and "xyz" become
				// "abc\nxyz\n", trailing newline included. This newline-joined text is what store
				// hands to ExcludeListStreamFactory.
				for (int i=0; i < arVals.length; i++)
					sb.append(arVals[i]).append("\n");
				map.put("nspmExcludeList", sb.toString());
			} else
				map.put("nspmExcludeList", "");
		} else
			map.put("nspmExcludeList", "");
		// This check runs after the list is built, so an unchecked Exclude_List flag overrides any
		// entries the form sent.
		if (getParameter(req, "Exclude_List").equals("false"))
			map.put("nspmExcludeList", "");

		return map;
	}

	/**
	 * Starting values for a policy that has no stored settings yet. Only these keys are present,
	 * so passing this map to store would leave every other attribute untouched. Lengths are
	 * Strings ("4" minimum, "12" maximum), matching the String casts in show and store. The
	 * first/last flags are stored through reverseLogic("false"), just as getData stores form
	 * values, so show produces the same form fields from them.
	 */
	public Object getDefaultData() {
		HashMap map = new HashMap();

		map.put("Password Allow Change", "true");
		map.put("Password Minimum Length", "4");
		map.put("nspmMaximumLength", "12");
		map.put("nspmNumericCharactersAllowed", "true");
		map.put("nspmNumericAsFirstCharacter", PolicyUtil.reverseLogic("false"));
		map.put("nspmNumericAsLastCharacter", PolicyUtil.reverseLogic("false"));
		map.put("Password Unique Required", "false");
		map.put("nspmSpecialCharactersAllowed", "true");
		map.put("nspmSpecialAsFirstCharacter", PolicyUtil.reverseLogic("false"));
		map.put("nspmSpecialAsLastCharacter", PolicyUtil.reverseLogic("false"));

		return map;
	}

	/**
	 * Fills form fields from a map built by getData or getDefaultData. An entry is copied only
	 * when it is present and non-empty, so a missing key and a "" delete marker both leave the
	 * field unset. Each numeric value also sets its matching flag field to "true"; this method
	 * never writes "false", so an unset field keeps whatever JSPDataObject already held. Every map
	 * value must be a String, or the cast throws ClassCastException.
	 */
	public void show(Properties JSPDataObject, HashMap map) throws Exception {
		String strAttr = (String) map.get("Password Allow Change");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Allow_Change", strAttr);
			}
		}
		strAttr = (String) map.get("Password Minimum Length");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Length_Param", strAttr);
				JSPDataObject.put("Min_Length", "true");
			}
		}
		strAttr = (String) map.get("nspmMaximumLength");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Length_Param", strAttr);
				JSPDataObject.put("Max_Length", "true");
			}
		}
		strAttr = (String) map.get("Login Grace Limit");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Login_Grace_Limit_Param", strAttr);
				JSPDataObject.put("Login_Grace_Limit", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxConsecutiveCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Consecutive_Chars_Param", strAttr);
				JSPDataObject.put("Max_Consecutive_Chars", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxRepeatedCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Repeated_Chars_Param", strAttr);
				JSPDataObject.put("Max_Repeated_Chars", "true");
			}
		}
		strAttr = (String) map.get("nspmNumericCharactersAllowed");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Allow_Numeric", strAttr);
			}
		}
		strAttr = (String) map.get("nspmNumericAsFirstCharacter");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Allow_Num_As_First", PolicyUtil.reverseLogic(strAttr));
			}
		}
		strAttr = (String) map.get("nspmNumericAsLastCharacter");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Allow_Num_As_Last", PolicyUtil.reverseLogic(strAttr));
			}
		}
		strAttr = (String) map.get("nspmMinNumericCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Number_Chars_Param", strAttr);
				JSPDataObject.put("Min_Number_Chars", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxNumericCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Number_Chars_Param", strAttr);
				JSPDataObject.put("Max_Number_Chars", "true");
			}
		}
		strAttr = (String) map.get("nspmMinLowerCaseCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Lower_Case_Param", strAttr);
				JSPDataObject.put("Min_Lower_Case", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxLowerCaseCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Lower_Case_Param", strAttr);
				JSPDataObject.put("Max_Lower_Case", "true");
			}
		}
		strAttr = (String) map.get("nspmMinUpperCaseCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Upper_Case_Param", strAttr);
				JSPDataObject.put("Min_Upper_Case", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxUpperCaseCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Upper_Case_Param", strAttr);
				JSPDataObject.put("Max_Upper_Case", "true");
			}
		}
		strAttr = (String) map.get("nspmMinUniqueCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Unique_Param", strAttr);
				JSPDataObject.put("Min_Unique", "true");
			}
		}
		strAttr = (String) map.get("Password Expiration Interval");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				// The map holds the value produced by convertToSecs in getData, so it is converted
				// back with convertToDays before it is shown.
				String value = PolicyUtil.convertToDays(strAttr);
				JSPDataObject.put("Expiration_Interval_Param", value);
				JSPDataObject.put("Expiration_Interval", "true");
			}
		}
		strAttr = (String) map.get("nspmMinPasswordLifetime");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				String value = PolicyUtil.convertToDays(strAttr);
				JSPDataObject.put("Min_Lifetime_Param", value);
				JSPDataObject.put("Min_Lifetime", "true");
			}
		}
		strAttr = (String) map.get("Password Unique Required");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Unique_Required", strAttr);
			}
		}
		strAttr = (String) map.get("nspmPasswordHistoryLimit");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("History_Limit_Param", strAttr);
				JSPDataObject.put("History_Limit", "true");
			}
		}
		strAttr = (String) map.get("nspmPasswordHistoryExpiration");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				String value = PolicyUtil.convertToDays(strAttr);
				JSPDataObject.put("History_Expiration_Param", value);
				JSPDataObject.put("History_Expiration", "true");
			}
		}
		strAttr = (String) map.get("nspmSpecialCharactersAllowed");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Allow_Specials", strAttr);
			}
		}
		strAttr = (String) map.get("nspmSpecialAsFirstCharacter");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Special_As_First", PolicyUtil.reverseLogic(strAttr));
			}
		}
		strAttr = (String) map.get("nspmSpecialAsLastCharacter");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Special_As_Last", PolicyUtil.reverseLogic(strAttr));
			}
		}
		strAttr = (String) map.get("nspmMinSpecialCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Min_Special_Param", strAttr);
				JSPDataObject.put("Min_Special", "true");
			}
		}
		strAttr = (String) map.get("nspmMaxSpecialCharacters");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				JSPDataObject.put("Max_Special_Param", strAttr);
				JSPDataObject.put("Max_Special", "true");
			}
		}
		// In the map the exclude list is one newline-joined String, while the form expects a
		// single packed field.
		strAttr = (String) map.get("nspmExcludeList");
		if (strAttr != null) {
			if (strAttr.length() > 0) {
				// readStreamAttr turns the text into an array, which is packed using the context.
				// A null array leaves both Exclude_List fields unset.
				String[] list = PolicyUtil.readStreamAttr(strAttr);
				if (list != null) {
					String value = eMFrameUtils.pack(list, context);
					JSPDataObject.put("Exclude_List_Param", value);
					JSPDataObject.put("Exclude_List", "true");
				}
			}
		}

	}

	/**
	 * Fills the same form fields as the map overload, but reads them from the directory object's
	 * attributes. An attribute that is absent leaves its field unset. Only the first value
	 * component of each attribute is read, and nextElement throws NoSuchElementException if an
	 * attribute has no components. Unlike the map overload, there is no empty-string check, so an
	 * empty stored value is still copied and its flag set to "true".
	 */
	public void show(Properties JSPDataObject, NSObject nsObj) throws Exception {

		ObjectAttribute objAttr = nsObj.getAttribute("Password Allow Change");
		if (objAttr != null) {
			// The component's toString text is what the form displays; no parsing or range check
			// is applied.
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Allow_Change", value);
		}

		objAttr = nsObj.getAttribute("Password Minimum Length");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Length_Param", value);
			JSPDataObject.put("Min_Length", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaximumLength");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Length_Param", value);
			JSPDataObject.put("Max_Length", "true");
		}
		objAttr = nsObj.getAttribute("Login Grace Limit");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Login_Grace_Limit_Param", value);
			JSPDataObject.put("Login_Grace_Limit", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxConsecutiveCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Consecutive_Chars_Param", value);
			JSPDataObject.put("Max_Consecutive_Chars", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxRepeatedCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Repeated_Chars_Param", value);
			JSPDataObject.put("Max_Repeated_Chars", "true");
		}
		objAttr = nsObj.getAttribute("nspmNumericCharactersAllowed");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Allow_Numeric", value);
		}
		objAttr = nsObj.getAttribute("nspmNumericAsFirstCharacter");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			// reverseLogic is applied here as well, mirroring getData, so the form field uses the
			// form's own sense of the setting rather than the stored one.
			JSPDataObject.put("Allow_Num_As_First", PolicyUtil.reverseLogic(value));
		}
		objAttr = nsObj.getAttribute("nspmNumericAsLastCharacter");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Allow_Num_As_Last", PolicyUtil.reverseLogic(value));
		}
		objAttr = nsObj.getAttribute("nspmMinNumericCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Number_Chars_Param", value);
			JSPDataObject.put("Min_Number_Chars", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxNumericCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Number_Chars_Param", value);
			JSPDataObject.put("Max_Number_Chars", "true");
		}
		objAttr = nsObj.getAttribute("nspmMinLowerCaseCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Lower_Case_Param", value);
			JSPDataObject.put("Min_Lower_Case", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxLowerCaseCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Lower_Case_Param", value);
			JSPDataObject.put("Max_Lower_Case", "true");
		}
		objAttr = nsObj.getAttribute("nspmMinUpperCaseCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Upper_Case_Param", value);
			JSPDataObject.put("Min_Upper_Case", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxUpperCaseCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Upper_Case_Param", value);
			JSPDataObject.put("Max_Upper_Case", "true");
		}
		objAttr = nsObj.getAttribute("nspmMinUniqueCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Unique_Param", value);
			JSPDataObject.put("Min_Unique", "true");
		}
		objAttr = nsObj.getAttribute("Password Expiration Interval");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			// The stored interval is converted with convertToDays before it fills the day-based
			// form field, matching the map overload.
			JSPDataObject.put("Expiration_Interval_Param", PolicyUtil.convertToDays(value));
			JSPDataObject.put("Expiration_Interval", "true");
		}
		objAttr = nsObj.getAttribute("nspmMinPasswordLifetime");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Lifetime_Param", PolicyUtil.convertToDays(value));
			JSPDataObject.put("Min_Lifetime", "true");
		}
		objAttr = nsObj.getAttribute("Password Unique Required");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Unique_Required", value);
		}
		objAttr = nsObj.getAttribute("nspmPasswordHistoryLimit");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("History_Limit_Param", value);
			JSPDataObject.put("History_Limit", "true");
		}
		objAttr = nsObj.getAttribute("nspmPasswordHistoryExpiration");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("History_Expiration_Param", PolicyUtil.convertToDays(value));
			JSPDataObject.put("History_Expiration", "true");
		}
		objAttr = nsObj.getAttribute("nspmSpecialCharactersAllowed");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Allow_Specials", value);
		}
		objAttr = nsObj.getAttribute("nspmSpecialAsFirstCharacter");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Special_As_First", PolicyUtil.reverseLogic(value));
		}
		objAttr = nsObj.getAttribute("nspmSpecialAsLastCharacter");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Special_As_Last", PolicyUtil.reverseLogic(value));
		}
		objAttr = nsObj.getAttribute("nspmMinSpecialCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Min_Special_Param", value);
			JSPDataObject.put("Min_Special", "true");
		}
		objAttr = nsObj.getAttribute("nspmMaxSpecialCharacters");
		if (objAttr != null) {
			String value = objAttr.getValueComponents().nextElement().toString();
			JSPDataObject.put("Max_Special_Param", value);
			JSPDataObject.put("Max_Special", "true");
		}
		objAttr = nsObj.getAttribute("nspmExcludeList");
		if (objAttr != null) {
			// This uses the readStreamAttr overload that takes the attribute itself, not the
			// newline-joined text used by the map overload.
			String[] list = PolicyUtil.readStreamAttr(objAttr);
			if (list != null) {
				String value = eMFrameUtils.pack(list, context);
				JSPDataObject.put("Exclude_List_Param", value);
				JSPDataObject.put("Exclude_List", "true");
			}
		}
	}

	/**
	 * Turns a missing request parameter into "", so every equals call in getData runs without a
	 * null check. It also means an absent checkbox counts as neither "true" nor "false".
	 */
	private String getParameter(HttpServletRequest req, String name) {
		String sret = req.getParameter(name);
		if (sret == null)
			sret = "";
		return sret;
	}

	/**
	 * Applies every map entry to nsObj. For each key there are four cases: absent attribute with a
	 * non-empty value creates the attribute; present attribute with a non-empty value replaces its
	 * first value; present attribute with "" deletes it; absent attribute with "" does nothing. A
	 * null map value throws NullPointerException at the equals checks.
	 */
	public void store(NSObject nsObj, HashMap map) throws NamespaceException, SPIException, ComponentCreationException {
		Set keys = map.keySet();
		ObjectEntry oe = nsObj.getObjectEntry();
		// The namespace is needed only to look up definitions for attributes the object does not
		// carry yet; the cast assumes an NDS-backed object.
		NDSNamespace namespace = (NDSNamespace)oe.getObjectType().getNamespace();
		ObjectAttribute objAttr = null;
		Iterator ikeys = keys.iterator();
		// add, replace or delete each attribute; an empty value means delete
		while (ikeys.hasNext()) {
			String attr = (String)ikeys.next();
			String attrVal = (String)map.get(attr);
			objAttr = nsObj.getAttribute(attr);
			// For example, the key "nspmMaximumLength" with value "12" on an object lacking it
			// gets its definition looked up, a value built, and a new attribute added.
			if ((objAttr == null) && (!attrVal.equals(""))) {
				AttributeDefinition attrDef = namespace.getAttributeDefinition(oe, attr);
				NDSSyntax syntax = (NDSSyntax)attrDef.getSyntax();
				ValueComponent val = null;
				// Stream-syntax attributes, such as the newline-joined exclude list, get their
				// value through an ExcludeListStreamFactory. Every other syntax builds its value
				// straight from the String.
				if (syntax.getName().equals("Stream")) {
					ExcludeListStreamFactory exListFactory = new ExcludeListStreamFactory(attrVal);
					val = syntax.createValueComponent(exListFactory);
				} else {
					val = syntax.createValueComponent(attrVal);
				}
				objAttr = new ObjectAttribute(attrDef);
				objAttr.addComponent(val);
				nsObj.addAttribute(objAttr);
			} else if ((objAttr != null) && (!attrVal.equals(""))) {
				// An existing attribute supplies its own definition and syntax, so no namespace
				// lookup is needed here.
				NDSSyntax syntax = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax();
				ValueComponent val = null;
				if (syntax.getName().equals("Stream")) {
					ExcludeListStreamFactory exListFactory = new ExcludeListStreamFactory(attrVal);
					val = syntax.createValueComponent(exListFactory);
				} else {
					val = syntax.createValueComponent(attrVal);
				}
				// Only the first component is replaced; any further values of a multi-valued
				// attribute are left in place. An attribute with no components would make
				// nextElement throw.
				ValueComponent oldValue = (ValueComponent)objAttr.getValueComponents().nextElement();
				objAttr.replaceComponent(oldValue, val);
			} else if ((objAttr != null) && (attrVal.equals(""))) {
				// Deletion happens only for attributes the object already has, so a "" entry for
				// an attribute that is absent is simply skipped.
				nsObj.deleteAttribute(attr);
			}
		}

	}
}
