/*
 * Computes a payment fee from a JSON fee table that the constructor parses once into mJSONObject.
 * calculateTDRAmount accepts only the five payment-mode codes and looks up that mode's object. The
 * object's integer "type" selects one of three rules: a flat amount, a fraction of the amount, or
 * a variable rule. In the variable rule, "r" is an array of entries, each with a "ckey" comparison
 * against an "amount" threshold, and the chosen entry's own "rtype" then picks flat or fraction.
 * Results are rounded up to whole cents, and parse or lookup failures are logged and return null.
 */
package com.belravan.unnayan.utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeTDRCalculator {
    private  String TAG  = FeeTDRCalculator.class.getSimpleName();

    /**
     * Payment-mode codes; these double as the top-level keys looked up in the fee JSON.
     */
    private String NET_BANKING   = "NB";
    private String CREDIT_CARD   = "CC";
    private String DEBIT_CARD    = "DC";
    private String PAYTM_WALLET  = "PTMW";
    private String OTHER_WALLETS = "OW";

    /**
     * Values expected in the JSON's "type" and "rtype" fields. They are compared through
     * intValue() so the boxed Integers are not compared by reference.
     */
    private Integer TDR_TYPE_PERCENTAGE = 1;
    private Integer TDR_TYPE_FLAT       = 2;
    private Integer TDR_TYPE_VARIABLE   = 3;

    private  String mJSON;
    private  JSONObject mJSONObject;


    public FeeTDRCalculator(String json_String){
        mJSON = json_String;
        try {
            // On malformed input the field stays null. calculateTDRAmount then fails on its first
            // lookup, and the generic catch turns that into a null result instead of a thrown
            // exception.
            mJSONObject =  new JSONObject(json_String);
        } catch (JSONException e) {
            CustomLog.getInstance().e(TAG, "Failed to parse TDR Json. Got "+json_String+" as json");
            mJSONObject = null;
        }
    }

    public Double calculateTDRAmount(String payment_mode, Double amount_to_pay)
    {
        ArrayList<String> mPaymentModes = new ArrayList<String>();
        mPaymentModes.add(NET_BANKING);
        mPaymentModes.add(CREDIT_CARD);
        mPaymentModes.add(DEBIT_CARD);
        mPaymentModes.add(PAYTM_WALLET);
        mPaymentModes.add(OTHER_WALLETS);

        // Unknown codes, including null, return null before the JSON is touched.
        if(mPaymentModes.indexOf(payment_mode) ==-1 )
        return null;

        try {
            JSONObject mPaymentModeObject = mJSONObject.getJSONObject(payment_mode);
            if(mPaymentModeObject.getInt("type")==TDR_TYPE_FLAT.intValue())
                return calculateFlatTDR(mPaymentModeObject.getDouble("r"), amount_to_pay);
            else if(mPaymentModeObject.getInt("type")==TDR_TYPE_PERCENTAGE.intValue())
                return calculatePercentageTDR(mPaymentModeObject.getDouble("r"), amount_to_pay);
            else if(mPaymentModeObject.getInt("type")==TDR_TYPE_VARIABLE.intValue()){

                JSONArray mJSONArray = mPaymentModeObject.getJSONArray("r");
                // Entries are indexed by their "ckey"; a later entry with the same ckey replaces
                // an earlier one.
                HashMap<String, JSONObject> ComparisonKeys = new HashMap<String, JSONObject>();
                for(int i=0;i <  mJSONArray.length() ; i++)
                ComparisonKeys.put((String) ((JSONObject)mJSONArray.get(i)).get("ckey"), (JSONObject)mJSONArray.get(i));

                // Keys are tried in the fixed order lte, lt, gte, gt, and the first matching
                // threshold wins. Example: with lte 500 and gt 500, an amount of 500 takes the lte
                // entry and 500.01 takes the gt entry. If none matches, the "else" entry applies
                // only when the amount is within its own threshold. Otherwise a JSONException is
                // thrown; a missing "else" throws NullPointerException instead. Either way the
                // result is null.
                if(ComparisonKeys.containsKey("lte") && amount_to_pay <= ComparisonKeys.get("lte").getDouble("amount") )
                    return calculateAmountByComparisonKey(ComparisonKeys,"lte", amount_to_pay);
                else if(ComparisonKeys.containsKey("lt") && amount_to_pay < ComparisonKeys.get("lt").getDouble("amount") )
                    return calculateAmountByComparisonKey(ComparisonKeys,"lt", amount_to_pay);
                else if(ComparisonKeys.containsKey("gte") && amount_to_pay >= ComparisonKeys.get("gte").getDouble("amount") )
                    return calculateAmountByComparisonKey(ComparisonKeys,"gte", amount_to_pay);
                else if(ComparisonKeys.containsKey("gt") && amount_to_pay > ComparisonKeys.get("gt").getDouble("amount") )
                    return calculateAmountByComparisonKey(ComparisonKeys,"gt", amount_to_pay);
                else if(amount_to_pay <= ComparisonKeys.get("else").getDouble("amount") )
                    return calculateAmountByComparisonKey(ComparisonKeys,"else", amount_to_pay);
                else
                    throw new JSONException("Invalid TDR type in Payment mode JSON");
            }
            else{
                throw new JSONException("Invalid TDR type in Payment mode JSON");
            }

        } catch (JSONException e) {
            CustomLog.getInstance().e(TAG, "Failed to parse TDR's payment mode Json. Got "+mJSON+" as json");
            // Both failure paths log the whole table and return null instead of a fee.
            return null;
        }
        catch (Exception ex){

            CustomLog.getInstance().e(TAG, "Failed to process TDR's payment mode Json. Got "+mJSON+" as json", ex);
            return null;
        }

    }


    private Double calculateAmountByComparisonKey(HashMap<String , JSONObject> comparisonMap, String comparison_key, Double amount_to_be_paid) {
        try{
            // Here "r" is read as a single number, unlike the variable rule, where "r" is the
            // array of entries.
            Double ratio_or_flat_amount = comparisonMap.get(comparison_key).getDouble("r");

            // An rtype other than flat or percentage yields null, and so does a missing field.
            if(comparisonMap.get(comparison_key).getInt("rtype") == TDR_TYPE_FLAT.intValue())
                return calculateFlatTDR(ratio_or_flat_amount, amount_to_be_paid);
            else if(comparisonMap.get(comparison_key).getInt("rtype") == TDR_TYPE_PERCENTAGE.intValue())
                return calculatePercentageTDR(ratio_or_flat_amount, amount_to_be_paid);
            else
                return null;
        }
        catch (JSONException e){
            return null;
        }


    }

    private Double calculateFlatTDR(double flat_amount, double amount_to_be_paid){
        // The flat amount is only rounded up to whole cents, and the payment amount plays no part.
        // For example, 12.341 becomes 12.35.
        return Double.parseDouble(Math.ceil(flat_amount* 100) / 100+"");
    }

    private Double calculatePercentageTDR(double ratio, double amount_to_be_paid){
        // The ratio is a fraction, not a percent: 0.02 on 333.33 gives 6.6666, which is rounded up
        // to 6.67.
        return Double.parseDouble(Math.ceil(ratio*amount_to_be_paid* 100) / 100+"");
    }
}
