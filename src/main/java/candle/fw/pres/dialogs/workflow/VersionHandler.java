/*
 * Parses a three-part dotted version string into version, release and modification numbers. It
 * compares these with the editor and server versions held by WorkflowEditorDialog to decide
 * whether an item can be edited and is supported. A string that isn't three dot-separated integers
 * gets every part set to Integer.MAX_VALUE, and ObjToProp does not write such a version back. The
 * base version's parsed parts form one static array shared by every instance at that version.
 */
package candle.fw.pres.dialogs.workflow;

import candle.fw.FW_Globals;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Unit;

import java.util.StringTokenizer;

class VersionHandler implements ObjectToPropertyInterface
{
    private final static String copyright = FW_Globals.IBMCopyright;

    private static Unit unit = null;

    /**
     * Indices into a parts array for version, release and modification.
     */
    private static int _iVRMv = 0;
    private static int _iVRMr = 1;
    private static int _iVRMm = 2;

    public static String UNKNOWN = "Unknown";

    /**
     * package level access to basic version of CMS
     */
    public final static String BASE_CMS_VERSION = "03.50.00";
    private static String _sVersionBase = "03.50.00";
    /**
     * Filled once by the static block with 3, 50 and 0, then shared, not copied, by instances at
     * the base version.
     */
    private static Integer[] _vrmArrayBase = new Integer[3];


    static
    {
        unit = new Unit("WorkflowEditorPanelHandler.VersionHandler",
                        "candle.fw.pres.dialogs.workflow",
                        "1.5");
        _parseVersionString(_sVersionBase, _vrmArrayBase);
    }
    private String _sVersion;
    private Integer[] _vrmArray;

    private boolean _defaulted = false;

    public VersionHandler(String sVersion)
    {
        _setVersionFromString(sVersion == null ? UNKNOWN : sVersion);
    }

    private void _setVersionFromString(String sVersion)
    {
        // An empty string or the base string shares the base array, and only the empty string
        // marks the handler as defaulted. The string must be non-null, which the constructor
        // ensures by mapping null to "Unknown".
        if (sVersion.length() > 0 && !sVersion.equals(_sVersionBase))
        {
            _sVersion = sVersion;
            _vrmArray = new Integer[_vrmArrayBase.length];
            _parseVersionString(_sVersion, _vrmArray);
        }
        else
        {
            if (sVersion.length() == 0)
            {
                _defaulted = true;
            }
            _sVersion = _sVersionBase;
            _vrmArray = _vrmArrayBase;
        }
    }

    /**
     * @param sVersion
     * @param vArray
     */
    private static void _parseVersionString(String sVersion, Integer[] vArray)
    {
        boolean bValid = false;

        StringTokenizer st = new StringTokenizer(sVersion, ".");
        // StringTokenizer skips empty tokens, so "3..50" counts two tokens and is invalid, while
        // "03.50.01" parses to 3, 50 and 1.
        if (st.countTokens() == 3) // valid # of tokens?
        {
            bValid = true;
            int iStartIndex = _iVRMv;

            while (st.hasMoreTokens() && bValid)
            {
                String s = st.nextToken();

                try
                {
                    vArray[iStartIndex] = new Integer(s);
                }
                catch (java.lang.NumberFormatException e)
                {
                    bValid = false;
                }

                iStartIndex++;
            }
        }

        ///////////////////////////////////////////////////////////////////
        //
        //  If the version string isn't valid, set all of the parts
        //  of the version to a  large number, so this object "wins"
        //  any version comparisons that are made and it can't be edited.
        //
        ///////////////////////////////////////////////////////////////////
        if (!bValid)
        {
            int iStartIndex = _iVRMv;
            int iStartIndexr = _iVRMr;
            int iStartIndexm = _iVRMm;
            Integer iLargeVersionPart = new Integer(Integer.MAX_VALUE);
            // Overwrites any parts already parsed, so "3.x.1" ends with all three parts at
            // Integer.MAX_VALUE, not a mix.
            vArray[iStartIndexm] = vArray[iStartIndexr] = vArray[iStartIndex] = 
                iLargeVersionPart;
        }
    }

    public String toString()
    {
        String sVersion = null;

        if (this.getVersionVR() == Integer.MAX_VALUE)
        {
            sVersion = "??:??:??";
        }
        else
        {
            sVersion = _sVersion;
        }
        return sVersion;
    }

    /**
     * Compares the full value, modification level included, with the editor's; an equal version
     * counts as editable.
     */
    public boolean canEdit()
    {
        int iRet = getVersionVRM();
        int iEditorVersion = WorkflowEditorDialog.WFE_VERSION.getVersionVRM();
        return iRet <= iEditorVersion;
    }

    /**
     * Compares version and release only, so a difference in modification level alone never makes
     * an item unsupported.
     */
    public boolean isSupportedByCMS()
    {
        boolean bRet = getVersionVR() <= WorkflowEditorDialog.CMS_VERSION
                .getVersionVR();
        return bRet;
    }

    /**
     * Packs the value as v*10000 + r*100, so "03.50.01" gives 35000. Testing only the first part
     * for Integer.MAX_VALUE is enough, because parsing sets all three parts together.
     */
    public int getVersionVR()
    {
        return _vrmArray[_iVRMv].intValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE
                : _vrmArray[_iVRMv].intValue()
                        * 10000
                        + _vrmArray[_iVRMr].intValue()
                        * 100;
    }

    /**
     * Same packing plus the modification level: "03.50.01" gives 35001.
     */
    public int getVersionVRM()
    {
        return _vrmArray[_iVRMv].intValue() == Integer.MAX_VALUE ? Integer.MAX_VALUE
                : _vrmArray[_iVRMv].intValue()
                        * 10000
                        + _vrmArray[_iVRMr].intValue()
                        * 100
                        + _vrmArray[_iVRMm].intValue();
    }

    /**
     * Shares the base array when the source is at the base version, otherwise copies each part
     * into a new array; the defaulted flag is not copied.
     */
    public void copyVersion(VersionHandler h)
    {
        if (h._sVersion.equals(_sVersionBase))
        {
            _sVersion = _sVersionBase;
            _vrmArray = _vrmArrayBase;
        }
        else
        {
            _sVersion = h._sVersion;
            _vrmArray = new Integer[_vrmArrayBase.length];
            for (int i = 0; i < _vrmArray.length; i++)
            {
                _vrmArray[i] = new Integer(h._vrmArray[i].intValue());
            }
        }
    }

    public void setVersion(String sVersion)
    {
        _setVersionFromString(sVersion);
    }

    public boolean isDefault()
    {
        return _defaulted;
    }

    /**
     * Writes the version under the given key only when it parsed, and returns whether it wrote.
     */
    public boolean ObjToProp(PropertySet ps, String sPolicyName)
    {
        boolean bRet = getVersionVR() < Integer.MAX_VALUE;
        if (bRet)
        {
            ps.putProperty(sPolicyName, toString());
        }
        return bRet;
    }

    public void ResetAfterSave()
    {
        //nothing to reset.
    }

}
