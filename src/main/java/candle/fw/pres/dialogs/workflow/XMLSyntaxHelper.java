package candle.fw.pres.dialogs.workflow;

//
// Pairs a display meaning with its XML syntax
//
class XMLSyntaxHelper {


    private String _meaning;
    private String _syntax;


    //---------------------------------------------------------------------------
    public XMLSyntaxHelper(String meaning, String syntax) {
        _meaning = meaning;
        _syntax = syntax;
    }

    //---------------------------------------------------------------------------
    public String toString() {
        // The display list shows the meaning.
        return _meaning;
    }

    //---------------------------------------------------------------------------
    public String syntax() {
        // When no syntax was given, the meaning is used as the XML text.
        return (_syntax != null) ? _syntax : _meaning;
    }

    //---------------------------------------------------------------------------
    public boolean equals(Object object) {
        // A String equal to the meaning counts as equal when this helper is the one asked, as
        // when an editable combo box compares its selected helper with the typed text.
        // String.equals does not return this, so a lookup that calls equals on the String never
        // matches; hashCode is not overridden to follow this.
        if (object instanceof String &&
                ((String)object).equals(_meaning))
            return true;
        else
            return super.equals(object);
    }



}
