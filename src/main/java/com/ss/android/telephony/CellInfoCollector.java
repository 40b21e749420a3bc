/*
 * Collects the cells the device's radio can see as a JSON array, with one object per distinct
 * cell. A static initializer picks one provider for the process based on the running API level,
 * and getCellInfo delegates to it. The legacy provider reads neighboring cells and deduplicates
 * them by cell id. The newer provider reads all cell info, builds type-specific objects for GSM,
 * LTE, WCDMA and CDMA, and deduplicates them by identity object. Both providers return null for a
 * null context and an empty array when the system returns no list.
 */
package com.ss.android.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CellInfoCollector {
    /**
     * Chosen once when the class loads and never reassigned; it is typed as the base class so both
     * providers are reached through the same collectCellInfo call.
     */
    private static LegacyCellInfoProvider provider;
    // API 23+ reads all cell info; older versions read neighboring cells
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            provider = new AllCellInfoProvider();
        } else {
            provider = new LegacyCellInfoProvider();
        }
    }

    /**
     * Returns null when context is null and otherwise a possibly empty array; each call queries
     * TelephonyManager afresh.
     */
    public static JSONArray getCellInfo(Context context) {
        return provider.collectCellInfo(context);
    }

    private static class LegacyCellInfoProvider {
        public JSONArray collectCellInfo(Context context) {
            if (context == null) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            JSONArray cellset = new JSONArray();
            List<NeighboringCellInfo> infos = tm.getNeighboringCellInfo();
            // Holds the cell ids already emitted. contains() compares boxed Integers by value, so
            // two entries with cid 42 yield one JSON object, taken from the first entry seen.
            List<Integer> cidset = new ArrayList<Integer>();
            if (infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    // The try sits inside the loop, so a failing entry, such as a JSONException
                    // from put, is logged and skipped while the remaining entries are still
                    // processed.
                    try {
                        NeighboringCellInfo info = infos.get(i);
                        if (!cidset.contains(info.getCid())) { // 去重
                            JSONObject cell = new JSONObject();
                            cell.put("cellId", info.getCid());
                            cell.put("lac", info.getLac());
                            cell.put("rssi", info.getRssi());
                            cell.put("psc", info.getPsc());
                            cell.put("networktype", info.getNetworkType());
                            cidset.add(info.getCid());
                            cellset.put(cell);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return cellset;
        }
    }

    /**
     * Used only on API 23 and above via the static initializer. getAllCellInfo reports each
     * observed cell with an identity object and a signal strength object per radio technology.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static class AllCellInfoProvider extends LegacyCellInfoProvider {

        @Override
        public JSONArray collectCellInfo(Context context) {
            if (context == null) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            JSONArray cellset = new JSONArray();
            List<CellInfo> infos = tm.getAllCellInfo();
            if (infos == null) {
                // Unlike a null context, a null list from the system yields an empty array, not
                // null.
                return cellset;
            }
            // Stores the identity objects themselves, so contains() relies on each CellIdentity
            // subclass's equals. Two entries with equal identity fields collapse to the first,
            // while identities of different technologies never match.
            List<Object> cidset = new ArrayList<Object>();
            for (int i = 0; i < infos.size(); i++) {
                try {
                    CellInfo info = infos.get(i);
                    // Only GSM, LTE, WCDMA and CDMA entries are recorded; any other CellInfo
                    // subclass falls through every branch and is skipped.
                    if (info instanceof CellInfoGsm) {
                        final CellSignalStrengthGsm strengthGsm = ((CellInfoGsm)info).getCellSignalStrength();
                        final CellIdentityGsm identityGsm = ((CellInfoGsm)info).getCellIdentity();
                        if (!cidset.contains(identityGsm)) { // 去重
                            JSONObject cell = new JSONObject();
                            cell.put("cellId", identityGsm.getCid());
                            cell.put("lac", identityGsm.getLac());
                            cell.put("dbm", strengthGsm.getDbm());
                            cell.put("mcc", identityGsm.getMcc());
                            cell.put("mnc", identityGsm.getMnc());
                            cellset.put(cell);
                            cidset.add(identityGsm);
                        }
                    } else if (info instanceof CellInfoLte) {
                        final CellSignalStrengthLte strengthGsm = ((CellInfoLte)info).getCellSignalStrength();
                        final CellIdentityLte identityGsm = ((CellInfoLte)info).getCellIdentity();
                        if (!cidset.contains(identityGsm)) { // 去重
                            JSONObject cell = new JSONObject();
                            cell.put("cellId", identityGsm.getCi());
                            cell.put("tac", identityGsm.getTac());
                            cell.put("dbm", strengthGsm.getDbm());
                            cell.put("mcc", identityGsm.getMcc());
                            cell.put("mnc", identityGsm.getMnc());
                            cellset.put(cell);
                            cidset.add(identityGsm);
                        }
                    } else if (info instanceof CellInfoWcdma) {
                        final CellSignalStrengthWcdma strengthGsm = ((CellInfoWcdma)info).getCellSignalStrength();
                        final CellIdentityWcdma identityGsm = ((CellInfoWcdma)info).getCellIdentity();
                        if (!cidset.contains(identityGsm)) { // 去重
                            JSONObject cell = new JSONObject();
                            cell.put("cellId", identityGsm.getCid());
                            cell.put("lac", identityGsm.getLac());
                            cell.put("dbm", strengthGsm.getDbm());
                            cell.put("psc", identityGsm.getPsc());
                            cell.put("mcc", identityGsm.getMcc());
                            cell.put("mnc", identityGsm.getMnc());
                            cellset.put(cell);
                            cidset.add(identityGsm);
                        }
                    } else if (info instanceof CellInfoCdma) {
                        final CellSignalStrengthCdma strengthGsm = ((CellInfoCdma)info).getCellSignalStrength();
                        final CellIdentityCdma identityGsm = ((CellInfoCdma)info).getCellIdentity();
                        if (!cidset.contains(identityGsm)) { // 去重
                            JSONObject cell = new JSONObject();
                            cell.put("nid", identityGsm.getNetworkId());
                            cell.put("sid", identityGsm.getSystemId());
                            cell.put("bid", identityGsm.getBasestationId());
                            cell.put("dbm", strengthGsm.getDbm());
                            cellset.put(cell);
                            cidset.add(identityGsm);
                        }
                    }

                } catch (Exception e) {
                    // As in the legacy provider, a failing entry is logged and the loop continues
                    // with the next one.
                    e.printStackTrace();
                }
            }
            return cellset;
        }
    }
}
