/*
 * Converts challenge-question settings between three forms: HTTP request parameters, XML strings
 * held in a HashMap under attribute names, and attributes of a directory object read and written
 * through the namespace API. The request-side getters call one builder per question type,
 * "Required" and "Random". Each builder scans numbered parameters and wraps the result in a
 * TypeQuestions element, with UserDefined entries first and then an AdminDefined block; escapeAttr
 * and escapeCData keep the values from breaking that markup. The show methods copy a map or an
 * object's attributes into the Properties a page reads, and store writes a map back onto an
 * object. showList, getNSObject and createObj find, list or create challenge set objects under the
 * fixed container "Password Policies.Security", and the only state kept between calls is the
 * charset used for URL decoding and encoding.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/** 
* This is a data class to modify or retrieve the data to and from
* policy object. 
*/

public class ChallengeMap
{

    /**
     * Character set given to Utils.urlDecode in getObjData and to Utils.urlEncode in both showList
     * methods. It defaults to "UTF-8" and changes only when a constructor receives a non-null
     * argument.
     */
    String charset = "UTF-8";

    /** Default constructor  */
    public ChallengeMap()
    {
        // Delegates to the other constructor so that both share the same null handling.
        this("UTF-8");
    }

    public ChallengeMap (String charset)
    {
        // A null argument leaves the field at its "UTF-8" default, so the URL helpers are never
        // handed a null charset from here.
        if (charset != null)
        {
            this.charset = charset;
        }
    }

    /** Get the ObjData from request
        @return The object data in a HashMap.
    */
    public Object getObjData(HttpServletRequest req)
    {
        // Yields a single key, nsimChallengeSet. Its value is the decoded challengeset_opt
        // parameter, which the HashMap overload of showList compares against unrooted object names
        // to leave out the chosen set.
        HashMap map = new HashMap();

        // ChallengeSet Object
        String required = PolicyUtil.getParameter(req, "challengeset_opt"); 
        // Decoding uses the instance charset, the same one showList uses to encode the DN values
        // it writes.
        required = Utils.urlDecode(required, charset);

        map.put("nsimChallengeSet", required);

        return map;
    }

    /** Get the data list from request
        @return The policy data in a HashMap.
    */
    public Object getData(HttpServletRequest req)
    {
        // The two question keys hold XML from buildXML, and either may be "" when a type has no
        // rows and no pending new question. store treats "" as a request to delete that attribute.
        HashMap map = new HashMap();

        // Random Number
        map.put("nsimNumberRandomQuestions", PolicyUtil.getParameter(req, "Random_Num"));
        // Required Questions
        map.put("nsimRequiredQuestions", buildXML(req, "Required"));
        // Random Questions
        map.put("nsimRandomQuestions", buildXML(req, "Random"));

        return map;
    }

    /** Get the data list from request
        @return The policy data in a HashMap.
    */
    public Object getDisplayData(HttpServletRequest req, boolean bAdd)
    {
        // The display form keeps each row's checkbox value in a Checked attribute so the page can
        // redraw every row, ticked or not. bAdd decides whether the pending new question is
        // appended.
        HashMap map = new HashMap();

        // Random Number
        map.put("nsimNumberRandomQuestions", PolicyUtil.getParameter(req, "Random_Num"));
        // Required Questions
        map.put("nsimRequiredQuestions", buildDisplayXML(req, "Required", bAdd));
        // Random Questions
        map.put("nsimRandomQuestions", buildDisplayXML(req, "Random", bAdd));

        return map;
    }


    /** Get the data list from request
        @return The policy data in a HashMap.
    */
    public Object getRealData(HttpServletRequest req, boolean bAdd)
    {
        // Same three keys as getDisplayData, but the question XML comes from buildRealXML, which
        // drops unticked rows and carries no Checked attributes.
        HashMap map = new HashMap();

        // Random Number
        map.put("nsimNumberRandomQuestions", PolicyUtil.getParameter(req, "Random_Num"));
        // Required Questions
        map.put("nsimRequiredQuestions", buildRealXML(req, "Required", bAdd));
        // Random Questions
        map.put("nsimRandomQuestions", buildRealXML(req, "Random", bAdd));

        return map;
    }


    /** Build the default data with sample questions from the resource bundle
        @return The policy data in a HashMap.
    */
    public Object getDefaultData(ResourceBundle res)
    {
        // Starts a fresh policy with a random-question count of "0". ResourceBundle.getString
        // throws MissingResourceException if a sample-question key is missing from res.
        HashMap map = new HashMap();

        // Random Number
        map.put("nsimNumberRandomQuestions", "0");
        // Required Questions
        map.put("nsimRequiredQuestions", buildDefaultXML("Required", res));
        // Random Questions
        map.put("nsimRandomQuestions", buildDefaultXML("Random", res));

        return map;
    }

    /**
     * For "Required" the result has one UserDefined entry limited to 2..255 and one sample
     * question. For "Random" it has a UserDefined entry limited to 4..128 and three sample
     * questions limited to 2..255, 5..6 and 2..128. Any other type leaves both buffers empty, so
     * "X" yields <XQuestions><AdminDefined></AdminDefined></XQuestions>.
     */
    private String buildDefaultXML(String type, ResourceBundle res)
    {
        StringBuffer sb = new StringBuffer();
        StringBuffer buffQ = new StringBuffer();
        StringBuffer userQ = new StringBuffer();

        String max = "";
        String min = "";

        if (type.equals("Required"))
        {
            // User Define
            max = "255";
            min = "2";
            
            userQ.append("<UserDefined");
            userQ.append(" MaxLength=\"").append(max).append("\"");
            userQ.append(" MinLength=\"").append(min).append("\"").append("/>");
        
            // max and min are reassigned because the UserDefined element above has already
            // consumed them. Here they happen to repeat the same 255 and 2.
            max = "255";
            min = "2";
            buffQ.append("<Question");
            buffQ.append(" MaxLength=\"").append(max).append("\"");
            buffQ.append(" MinLength=\"").append(min).append("\"").append(">");
            buffQ.append("<![CDATA[").append(res.getString("PwdPolicy.ChallengeSet.SampleQ1"));
            buffQ.append("]]>").append("</Question>");
        }
        else if (type.equals("Random"))
        {
            // User Define
            max = "128";
            min = "4";
            
            userQ.append("<UserDefined");
            userQ.append(" MaxLength=\"").append(max).append("\"");
            userQ.append(" MinLength=\"").append(min).append("\"").append("/>");
            
            // The Random user-defined limits were 128 and 4, so the first sample question needs
            // its own 255 and 2.
            max = "255";
            min = "2";
            buffQ.append("<Question");
            buffQ.append(" MaxLength=\"").append(max).append("\"");
            buffQ.append(" MinLength=\"").append(min).append("\"").append(">");
            buffQ.append("<![CDATA[").append(res.getString("PwdPolicy.ChallengeSet.SampleQ2"));
            buffQ.append("]]>").append("</Question>");


            // The third sample has the narrowest range: answers of 5 or 6 characters.
            max = "6";
            min = "5";
            buffQ.append("<Question");
            buffQ.append(" MaxLength=\"").append(max).append("\"");
            buffQ.append(" MinLength=\"").append(min).append("\"").append(">");
            buffQ.append("<![CDATA[").append(res.getString("PwdPolicy.ChallengeSet.SampleQ3"));
            buffQ.append("]]>").append("</Question>");

            
            max = "128";
            min = "2";
            buffQ.append("<Question");
            buffQ.append(" MaxLength=\"").append(max).append("\"");
            buffQ.append(" MinLength=\"").append(min).append("\"").append(">");
            buffQ.append("<![CDATA[").append(res.getString("PwdPolicy.ChallengeSet.SampleQ4"));
            buffQ.append("]]>").append("</Question>");
        }
            
            
        // The element name is built from type, so "Random" gives
        // <RandomQuestions>...</RandomQuestions>. All UserDefined elements come before the
        // AdminDefined block, whatever order the rows were in.
        sb.append("<").append(type).append("Questions>");
        sb.append(userQ.toString());
        sb.append("<AdminDefined>").append(buffQ.toString()).append("</AdminDefined>");
        sb.append("</").append(type).append("Questions>");
        return sb.toString();
    }

    /**
     * Produces the plain stored form from the numbered rows plus any pending new question. It
     * shares its parameter layout with buildDisplayXML and buildRealXML: TotalRequired or
     * TotalRandom gives the row count, TypeQn the row value, and TypeQnMaxLen and TypeQnMinLen the
     * limits.
     */
    private String buildXML(HttpServletRequest myReq, String type)
    {
        int total = 0;
        StringBuffer sb = new StringBuffer();
        StringBuffer buffQ = new StringBuffer();
        StringBuffer userQ = new StringBuffer();
        // sNewType names the question type, "Required" or "Random", that receives the pending new
        // question, if any.
        String sNewType = PolicyUtil.getParameter(myReq, "NewQType");

        if (type.equals("Required"))
        {
            String stotal = PolicyUtil.getParameter(myReq, "TotalRequired");
            // An empty or "0" total with no pending question of this type returns "", which
            // empties the whole attribute. With a pending question the total is 0, so only the new
            // entry is written. A non-numeric total makes Integer.parseInt throw
            // NumberFormatException; for example, "3" scans RequiredQ1 to RequiredQ3.
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Required"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }
        else if (type.equals("Random"))
        {
            // Same rule as the Required branch, using TotalRandom. Any other type keeps total at
            // 0, so only a matching new question could be written.
            String stotal = PolicyUtil.getParameter(myReq, "TotalRandom");
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Random"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }

        for (int i=0; i<total; i++)
        {
            // Rows are numbered from 1, so i = 0 reads RandomQ1 for type "Random", with its limits
            // in RandomQ1MaxLen and RandomQ1MinLen.
            String qParam = new StringBuffer().append(type).append("Q").append(i+1).toString();
            // myReq.getParameter is used directly so that a missing row can be tested for null.
            // Missing or empty rows are skipped, so gaps in the numbering do no harm.
            String qVal = myReq.getParameter(qParam);
            if (qVal == null || qVal.equals(""))
                continue;

            // Only the literal value "UserDefined" marks a user-defined entry, which carries just
            // its length limits. Any other value is itself the question text.
            if (qVal.equals("UserDefined")) // User Define
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());

                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append("/>");
            }
            else
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());
                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(">");
                // The question text passes through escapeCData, so a "]]>" inside it cannot end
                // the CDATA section early.
                buffQ.append("<![CDATA[").append(escapeCData(qVal)).append("]]>").append("</Question>");
            }
        }

        // The new question is appended after all numbered rows. Here no bAdd flag gates it, unlike
        // in the display and real builders.
        if (type.equals(sNewType)) // Add new one
        {
            String sDefType = PolicyUtil.getParameter(myReq, "NewQDefType");
            // NewQDefType "UserDefined" selects a UserDefined element. Any other value produces a
            // Question whose text is NewQuestion.
            if (sDefType.equals("UserDefined"))
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");

                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append("/>");
            }
            else
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");

                String quest = PolicyUtil.getParameter(myReq, "NewQuestion");
                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(">");
                buffQ.append("<![CDATA[").append(escapeCData(quest)).append("]]>").append("</Question>");
            }
        }
            
        // The wrapper is written even when both buffers are empty, for instance when a pending
        // question was expected but produced nothing. The early "" return is the only way to get
        // an empty string.
        sb.append("<").append(type).append("Questions>");
        sb.append(userQ.toString());
        sb.append("<AdminDefined>").append(buffQ.toString()).append("</AdminDefined>");
        sb.append("</").append(type).append("Questions>");
        return sb.toString();
    }


    /**
     * Follows the same scan as buildXML but adds Checked to every entry. Rows keep the raw
     * TypeQnCB value, and the pending new question is always marked "true".
     */
    private String buildDisplayXML(HttpServletRequest myReq, String type, boolean bAdd)
    {
        int total = 0;
        StringBuffer sb = new StringBuffer();
        StringBuffer buffQ = new StringBuffer();
        StringBuffer userQ = new StringBuffer();
        String sNewType = PolicyUtil.getParameter(myReq, "NewQType");

        if (type.equals("Required"))
        {
            String stotal = PolicyUtil.getParameter(myReq, "TotalRequired");
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Required"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }
        else if (type.equals("Random"))
        {
            String stotal = PolicyUtil.getParameter(myReq, "TotalRandom");
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Random"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }

        for (int i=0; i<total; i++)
        {
            String cbParam = new StringBuffer().append(type).append("Q").append(i+1).append("CB").toString();
            // Read with myReq.getParameter, so it may be null. escapeAttr then writes it as the
            // text "null", producing Checked="null" for a row with no checkbox value.
            String cbVal = myReq.getParameter(cbParam);
            String qParam = new StringBuffer().append(type).append("Q").append(i+1).toString();
            String qVal = myReq.getParameter(qParam);
            if (qVal == null || qVal.equals(""))
                continue;

            if (qVal.equals("UserDefined")) // User Define
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());
                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"");
                userQ.append(" Checked=\"").append(escapeAttr(cbVal)).append("\"").append("/>");
            }
            else
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());

                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(" Checked=\"").append(escapeAttr(cbVal)).append("\"").append(">");
                buffQ.append("<![CDATA[").append(escapeCData(qVal)).append("]]>").append("</Question>");
            }
        }

        // When bAdd is false the pending question is left out even if NewQType matches this type.
        if (type.equals(sNewType) && bAdd) // Add new one
        {
            String sDefType = PolicyUtil.getParameter(myReq, "NewQDefType");
            if (sDefType.equals("UserDefined"))
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");
                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"");
                // A newly added entry starts ticked, so getRealData will keep it on the next pass
                // if the page posts "true" for it.
                userQ.append(" Checked=\"").append("true").append("\"").append("/>");
            }
            else
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");
                String quest = PolicyUtil.getParameter(myReq, "NewQuestion");
                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(" Checked=\"").append("true").append("\"").append(">");
                buffQ.append("<![CDATA[").append(escapeCData(quest)).append("]]>").append("</Question>");
            }
        }
            
        sb.append("<").append(type).append("Questions>");
        sb.append(userQ.toString());
        sb.append("<AdminDefined>").append(buffQ.toString()).append("</AdminDefined>");
        sb.append("</").append(type).append("Questions>");
        return sb.toString();
    }


    /**
     * Builds the XML that is stored. Only rows whose TypeQnCB value is exactly "true" are written,
     * and no Checked attribute is emitted. A missing value reads as "", and like any value other
     * than "true" or "false" it matches neither branch, so that row is left out too. The new
     * question is added whenever bAdd is set, with no checkbox test.
     */
    private String buildRealXML(HttpServletRequest myReq, String type, boolean bAdd)
    {
        int total = 0;
        StringBuffer sb = new StringBuffer();
        StringBuffer buffQ = new StringBuffer();
        StringBuffer userQ = new StringBuffer();
        String sNewType = PolicyUtil.getParameter(myReq, "NewQType");

        if (type.equals("Required"))
        {
            String stotal = PolicyUtil.getParameter(myReq, "TotalRequired");
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Required"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }
        else if (type.equals("Random"))
        {
            String stotal = PolicyUtil.getParameter(myReq, "TotalRandom");
            if ((stotal.equals("") || stotal.equals("0")) && !sNewType.equals("Random"))
                return new String("");
            else if (stotal.equals("") || stotal.equals("0"))
                total = 0;
            else
                total = Integer.parseInt(stotal);
        }

        // Example: TotalRandom "2", RandomQ1 "Pet?" with RandomQ1CB "true", and RandomQ2
        // "UserDefined" with RandomQ2CB "false". The result is
        // <RandomQuestions><AdminDefined><Question MaxLength="…"
        // MinLength="…"><![CDATA[Pet?]]></Question></AdminDefined></RandomQuestions>.
        for (int i=0; i<total; i++)
        {
            String cbParam = new StringBuffer().append(type).append("Q").append(i+1).append("CB").toString();
            // Unlike buildDisplayXML, the checkbox value comes through PolicyUtil.getParameter,
            // and the tests below call equals on it directly.
            String cbVal = PolicyUtil.getParameter(myReq, cbParam);
            String qParam = new StringBuffer().append(type).append("Q").append(i+1).toString();
            // As in the other builders, an empty row is dropped before its checkbox is looked at.
            String qVal = myReq.getParameter(qParam);
            if (qVal == null || qVal.equals(""))
                continue;
            if (cbVal.equals("false"))
                continue;

            if (qVal.equals("UserDefined") && cbVal.equals("true")) // User Define
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());

                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append("/>");
            }
            else if (cbVal.equals("true"))
            {
                String max = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MaxLen").toString());
                String min = PolicyUtil.getParameter(myReq, new StringBuffer().append(qParam).append("MinLen").toString());

                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(">");
                buffQ.append("").append("<![CDATA[").append(escapeCData(qVal)).append("]]>").append("</Question>");
            }
        }

        if (type.equals(sNewType) && bAdd) // Add new one
        {
            // The new entry gets the same element shapes as the numbered rows, again without a
            // Checked attribute.
            String sDefType = PolicyUtil.getParameter(myReq, "NewQDefType");
            if (sDefType.equals("UserDefined"))
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");
                userQ.append("<UserDefined");
                userQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                userQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append("/>");
            }
            else
            {
                String max = PolicyUtil.getParameter(myReq, "NewQMaxLen");
                String min = PolicyUtil.getParameter(myReq, "NewQMinLen");
                String quest = PolicyUtil.getParameter(myReq, "NewQuestion");
                buffQ.append("<Question");
                buffQ.append(" MaxLength=\"").append(escapeAttr(max)).append("\"");
                buffQ.append(" MinLength=\"").append(escapeAttr(min)).append("\"").append(">");
                buffQ.append("<![CDATA[").append(escapeCData(quest)).append("]]>").append("</Question>");
            }
        }
            
        // If every row was unticked and nothing was added, the result is still the wrapper with an
        // empty AdminDefined block, not "", so store will not delete the attribute.
        sb.append("<").append(type).append("Questions>");
        sb.append(userQ.toString());
        sb.append("<AdminDefined>").append(buffQ.toString()).append("</AdminDefined>");
        sb.append("</").append(type).append("Questions>");
        return sb.toString();
    }


    private static String escapeAttr(String s)
    {
        // String.valueOf turns a null argument into the four letters "null". The buffer starts at
        // the input length and grows as entities lengthen the text.
        String v = String.valueOf(s);
        StringBuffer out = new StringBuffer(v.length());
        // Escapes the five characters XML reserves, so a value cannot close the quoted attribute
        // or open a tag. For example, 5"x becomes 5&quot;x.
        for (int i = 0; i < v.length(); i++)
        {
            char c = v.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeCData(String s)
    {
        // Splits each "]]>" across two CDATA sections. For example, a]]>b becomes
        // a]]]]><![CDATA[>b; inside the caller's <![CDATA[ ... ]]> a reader sees a]] in the first
        // section and >b in the second, which rebuilds a]]>b.
        String v = String.valueOf(s);
        StringBuffer out = new StringBuffer(v.length());
        int start = 0;
        int idx;
        // Searching resumes at idx + 2, the ">" of the match, so each occurrence is handled
        // exactly once. The text after the last match is appended after the loop.
        while ((idx = v.indexOf("]]>", start)) >= 0)
        {
            out.append(v.substring(start, idx + 2)).append("]]><![CDATA[");
            start = idx + 2;
        }
        out.append(v.substring(start));
        return out.toString();
    }

    /** Put the challenge data from the HashMap into the JSP data object.
        @param JSPDataObject The properties handed to the page.
        @param map The challenge data.
    */
    public void show(Properties JSPDataObject, HashMap map) throws Exception 
    {
        // Properties is a Hashtable and rejects null values, which is why each value is checked
        // before put.
        String strAttr;

        // Random Num
        strAttr = (String)map.get("nsimNumberRandomQuestions");
        // Random_Num is set only for a non-empty value, so an earlier Random_Num in JSPDataObject
        // stays. The two question keys are always written, as "" when absent.
        if (strAttr != null && strAttr.length() > 0)
            JSPDataObject.put("Random_Num", strAttr);

        // Required Questions
        strAttr = (String)map.get("nsimRequiredQuestions");
        if (strAttr != null && strAttr.length() > 0)
            JSPDataObject.put("Required_Questions", strAttr);
        else
            JSPDataObject.put("Required_Questions", "");

        // Random Questions
        strAttr = (String)map.get("nsimRandomQuestions");
        if (strAttr != null && strAttr.length() > 0)
            JSPDataObject.put("Random_Questions", strAttr);
        else
            JSPDataObject.put("Random_Questions", "");
    }

   /** Read the challenge attributes of the NSObject into the JSP data object.
        @param tasksContext Task context is used to get AuthenticationBroker object.
        @param JSPDataObject The properties handed to the page.
        @param nsObj The challenge set object read from the tree.
    */
    public void show(
            TaskContext tasksContext, 
            Properties JSPDataObject, 
            NSObject nsObj) 
    {
        // The broker and namespace are fetched the same way as in the other methods, but the
        // attribute values below come straight from nsObj.
        AuthenticationBroker ab = tasksContext.getAuthenticationBroker();
        ObjectEntry treeOE = (ObjectEntry)ab.getAPIObject(
            "NDSNamespace");
        
        NDSNamespace ns = (NDSNamespace)treeOE.getNamespace();
        
        ObjectAttribute oa;
        String strValue;

        // Random Num
        oa = nsObj.getAttribute("nsimNumberRandomQuestions");
        // Only the first value of each attribute is read. A missing nsimNumberRandomQuestions
        // leaves Random_Num untouched, while missing question attributes reset their keys to "".
        if (oa != null) {
            strValue = oa.getValueComponents().nextElement().
                    toString();
            JSPDataObject.put("Random_Num", strValue);
        }

        // Required Questions
        oa = nsObj.getAttribute("nsimRequiredQuestions");
        if (oa != null) {
            strValue = oa.getValueComponents().nextElement().
                toString();
            JSPDataObject.put("Required_Questions", strValue);
        } else {
            JSPDataObject.put("Required_Questions", "");
        }
        // Random Questions
        oa = nsObj.getAttribute("nsimRandomQuestions");
        if (oa != null) {
            strValue = oa.getValueComponents().nextElement().
                toString();
            JSPDataObject.put("Random_Questions", strValue);
        } else {
        JSPDataObject.put("Random_Questions", "");
        }
    }

    /**
     * Writes <ChallengeSets> with one <object> holding <name> and <DN> for each challenge set
     * directly under the fixed container, and stores it under "results". Exceptions inside the try
     * are passed to eMFrameUtils.setErrorMessage and the method returns without setting "results".
     */
    public void showList (
            TaskContext tasksContext, 
            Properties JSPDataObject)
            throws Exception 
    {
        //
        // currently this is hard coded to the Password Policy container
        // default.
        //
        String strcontext = "Password Policies.Security";
        
        try {
            // Hold data for the tree table
            StringBuffer sb = new StringBuffer();
            sb.append("<ChallengeSets>");
        
            AuthenticationBroker ab = tasksContext.getAuthenticationBroker();
            ObjectEntry treeOE = (ObjectEntry)ab.getAPIObject(
                    "NDSNamespace");
            
            NDSNamespace ns = (NDSNamespace)treeOE.getNamespace();
            
            String strNameFilter;
            String[] arStrTypeFilter;
            ResultModifierFilterEntry filterEntry;
            // The filter pairs the wildcard name "*" with the single class nsimChallengeSet.
            // setIncludeSubClasses widens the class match, and sorting uses key 0.
            ResultModifier rm = new ResultModifier("SearchModifier");
            
            // search only the direct children of the container
            rm.setSortByKey(0); // name
            rm.setSubContainerSearch(false);
            rm.setIncludeSubClasses(true);
            
            strNameFilter = "*";
            arStrTypeFilter = new String[1];
            arStrTypeFilter[0] = "nsimChallengeSet"; 
            filterEntry = new ResultModifierFilterEntry(
                    strNameFilter, 
                    arStrTypeFilter); 
            rm.addFilter(filterEntry);
            
            // Search specified container
            ObjectEntry oeContainer = ns.getObjectEntry(
                    treeOE, 
                    strcontext);
            
            ObjectEntryEnumeration oechildren = ns.getChildren(
                    oeContainer, 
                    rm);

            // The null check here only logs. The loop condition below tests oechildren for null
            // again, so a null enumeration yields an empty <ChallengeSets></ChallengeSets>.
            if (oechildren == null) 
            {
                Debug.out(
                        "    performPost: getChildren() returned null enum");
            }
            else 
            {
                Debug.out(
                        "    performPost: getChildren() returned valid enum"); 
            }

            ObjectEntry oe = null;
            String name;
            String oeName;
            // Each child is read until next() returns null.
            while (oechildren != null && (oe = oechildren.next()) != null) {
                name = oe.getName();
                oeName = ns.getUnrootedName(oe);
                
                sb.append("<object>");
                sb.append("<name>");
                sb.append("<![CDATA[");
                sb.append(name);
                sb.append("]]>");
                sb.append("</name>");
                sb.append("<DN>");
                sb.append("<![CDATA[");
                // The name goes into CDATA as it is, while the unrooted DN is URL-encoded with
                // charset; getObjData decodes the selected value with that same charset.
                sb.append(Utils.urlEncode(oeName, charset));
                sb.append("]]>");
                sb.append("</DN>");
                sb.append("</object>");
            }
            sb.append("</ChallengeSets>");
            
            JSPDataObject.put("results", sb.toString());
        } catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, tasksContext);
            return;
        }
    }

    /**
     * Same listing as the two-argument showList, except that the set whose unrooted name equals
     * the map's nsimChallengeSet value is left out, such as the map from getObjData. If the key is
     * absent, removedCS is null, equals returns false, and nothing is skipped.
     */
    public void showList (
            TaskContext tasksContext, 
            Properties JSPDataObject, 
            HashMap map)
            throws Exception 
    {
        //
        // currently this is hard coded to the Password Policy container
        // default.
        //
        String strcontext = "Password Policies.Security";
        
        try {
            // Hold data for the tree table
            StringBuffer sb = new StringBuffer();
            sb.append("<ChallengeSets>");
            AuthenticationBroker ab = tasksContext.getAuthenticationBroker();
            ObjectEntry treeOE = (ObjectEntry)ab.getAPIObject(
                "NDSNamespace");
            
            NDSNamespace ns = (NDSNamespace)treeOE.getNamespace();
            
            String strNameFilter;
            String[] arStrTypeFilter;
            ResultModifierFilterEntry filterEntry;
            ResultModifier rm = new ResultModifier("SearchModifier");
            
            // search only the direct children of the container
            rm.setSortByKey(0); // name
            rm.setSubContainerSearch(false);
            rm.setIncludeSubClasses(true);
            
            strNameFilter = "*";
            arStrTypeFilter = new String[1];
            arStrTypeFilter[0] = "nsimChallengeSet"; 
            filterEntry = new ResultModifierFilterEntry(
                    strNameFilter, 
                    arStrTypeFilter); 
            rm.addFilter(filterEntry);
            
            // Search specified container
            ObjectEntry oeContainer = ns.getObjectEntry(
                    treeOE, 
                    strcontext);
            
            ObjectEntryEnumeration oechildren = ns.getChildren(
                    oeContainer, 
                    rm);

            if (oechildren == null) 
            {
                Debug.out(
                        "    performPost: getChildren() returned null enum");
            }
            else 
            {
                Debug.out(
                        "    performPost: getChildren() returned valid enum");
            }
            ObjectEntry oe = null;
            String name;
            String oeName;
            String removedCS = (String)map.get("nsimChallengeSet");
            while (oechildren != null && (oe = oechildren.next()) != null) {
                // The comparison uses the unrooted name before URL encoding, so the map value must
                // already be decoded, as getObjData supplies it.
                oeName = ns.getUnrootedName(oe);
                // leave out the challenge set being removed
                if (oeName.equals (removedCS))
                {
                    continue;
                }
                name = oe.getName();
                
                sb.append("<object>");
                sb.append("<name>");
                sb.append("<![CDATA[");
                sb.append(name);
                sb.append("]]>");
                sb.append("</name>");
                sb.append("<DN>");
                sb.append("<![CDATA[");
                sb.append(Utils.urlEncode(oeName, charset));
                sb.append("]]>");
                sb.append("</DN>");
                sb.append("</object>");
            }
            sb.append("</ChallengeSets>");
            
            JSPDataObject.put("results", sb.toString());
        } catch (Exception e) {
            eMFrameUtils.setErrorMessage(e, tasksContext);
            return;
        }
    }

    /** Store the attributes from the HashMap to Ndstree: add missing ones,
        replace existing ones and delete those with an empty value.
        @param nsObj The NSObject we get from ndstree.
        @param map The HashMap from displayed page.
    */
    public void store(NSObject nsObj, HashMap map)
        throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException
    {
        // Each entry is handled by one of four cases. Absent with a non-empty value creates the
        // attribute, using the syntax from its definition. Present with a non-empty value replaces
        // its first value. Present with "" deletes it, and absent with "" does nothing. A null map
        // value makes attrVal.equals throw NullPointerException.
        String attr, attrVal;
        Set keys;
        Iterator ikeys;
        AttributeDefinition attrDef;
        ValueComponent val;
        NDSSyntax syntax;

        // Get all keys of HashMap
        keys = map.keySet();
        
        // Get ObjectEntry and Namespace
        ObjectEntry oe = nsObj.getObjectEntry();
        // The namespace comes from the object's own type, not from a task context, so store needs
        // only the NSObject and the map.
        NDSNamespace ns = (NDSNamespace)oe.getObjectType().getNamespace();

        // Loop to set each value from HashMap to its ObjectAttribute
        ikeys = keys.iterator();
        while (ikeys.hasNext()) {
            attr = (String)ikeys.next();
            attrVal = (String)map.get(attr);

            // Get ObjectAttribute
            ObjectAttribute oa = nsObj.getAttribute(attr);

            // If it didn't exist in ndstree and the PolicyData is not empty,
            // Add it  to PolicyObject
            if (oa == null && !attrVal.equals("")) {
                // Get AttributeDefinition
                attrDef = ns.getAttributeDefinition(oe, attr);
                // The attribute definition supplies the syntax, and createValueComponent turns the
                // string value into a component of that syntax.
                syntax = (NDSSyntax)attrDef.getSyntax();
                // Create value component
                val = syntax.createValueComponent(attrVal);
                oa = new ObjectAttribute(attrDef);
                oa.addComponent(val);
                // Add ObjectAttribute to PolicyObject
                nsObj.addAttribute(oa);
            } else if (oa != null && !attrVal.equals("")) {
                syntax = (NDSSyntax)oa.getAttributeDefinition().getSyntax();
                val = syntax.createValueComponent(attrVal);
                // Only the first value component is swapped for the new one.
                ValueComponent oldValue = (ValueComponent)oa.getValueComponents().
                        nextElement();
                oa.replaceComponent(oldValue, val);
            } else if (oa != null && attrVal.equals("")) {
                nsObj.deleteAttribute(attr);
            }
        }
        // update is called once, after every key in the map has been applied to nsObj.
        ns.update(nsObj);
    }

    public NSObject getNSObject (TaskContext tasksContext, String objectName)
        throws SPIException
    {
        // objectName is resolved from the tree root entry that the broker hands out, then
        // getDetails loads the object's attributes for show or store.
        AuthenticationBroker ab = tasksContext.getAuthenticationBroker();
        ObjectEntry treeOE = (ObjectEntry)ab.getAPIObject(
                "NDSNamespace");
        
        // get the namespace
        NDSNamespace ns = (NDSNamespace)treeOE.getNamespace();
        
        // get the ObjectEntry for the object
        ObjectEntry oe = ns.getObjectEntry(treeOE, objectName);
        
        // get the NSObject
        NSObject nsObj = ns.getDetails(oe);
        return nsObj;
    }

    /** Create a new challenge set object in the Password Policies container.
        @param tasksContext Task context is used to get AuthenticationBroker object.
        @param objectName The name of the new object.
        @return The created NSObject.
    */
    public NSObject createObj (
        TaskContext tasksContext, 
        String objectName)
        throws NamespaceException, SPIException, SnapinVetoException
    {
        // Creates the object in a fixed order. It gets the container entry and its schema, builds
        // single-valued Object Class and CN attributes, creates the entry under the container,
        // wraps the entry and attributes into an NSObject, and passes that to ns.create. The
        // returned NSObject can then go to store.
        AuthenticationBroker ab = tasksContext.getAuthenticationBroker();
        ObjectEntry treeOE = (ObjectEntry)ab.getAPIObject(
            "NDSNamespace");
        NDSNamespace ns = (NDSNamespace)treeOE.getNamespace();
        
        //
        // currently this is hard coded to the Password Policy container
        // default.
        //
        ObjectEntry parentEntry = ns.getObjectEntry(
                treeOE, 
                "Password Policies.Security");
        // Attribute definitions for Object Class and CN are taken from the schema resolved at the
        // parent container.
        NDSSchemaDefinition schema = (NDSSchemaDefinition)ns.getSchemaDefinition(
                parentEntry);
        
        // set the object class attributes for this object
        StringValue objClassVal = new StringValue(
                NDSSyntax.SYN_CLASS_NAME, 
                "nsimChallengeSet");
        // set the common name attributes for this object
        StringValue cnVal = new StringValue(
                NDSSyntax.SYN_CI_STRING, 
                objectName);
        
        // Each NDSObjectAttribute takes an array of values; here each holds exactly one.
        ValueComponent[] objClassVals = new ValueComponent[1];
        ValueComponent[] cnVals = new ValueComponent[1];
        objClassVals[0] = objClassVal;
        cnVals[0] = cnVal;
        
        // create the ObjectAttributes we'll use
        NDSObjectAttribute objClassAttr = new NDSObjectAttribute (
                schema.getAttributeDefinition("Object Class"), 
                objClassVals);
        NDSObjectAttribute cnAttr = new NDSObjectAttribute(
                schema.getAttributeDefinition("CN"), 
                cnVals);
        
        // add the ObjectAttribute to the array we will use to create
        Vector attrVec = new Vector();
        attrVec.addElement(objClassAttr);
        attrVec.addElement(cnAttr);
        
        // now create the objectEntry and NSObject
        ObjectEntry newObjEntry = null;
        // The entry is created before the NSObject because createNSObject needs it; ns.create then
        // writes the new object to the directory.
        newObjEntry = ns.createObjectEntry(
                parentEntry, 
                objectName, 
                "nsimChallengeSet");
        NSObject nsObject = ns.createNSObject(newObjEntry, attrVec);
        ns.create(nsObject);
        return nsObject;
    }
}
