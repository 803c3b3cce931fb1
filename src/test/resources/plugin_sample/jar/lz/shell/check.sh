# Reports the install home and architecture it was given, and checks its parameters file ($1).
echo "INST_COMP_PLUGIN_KEY: KLZ_HOME $INST_COMP_CALLPOINT_ITMHOME"
echo "\"INST_COMP_PLUGIN_KEY: KLZ_ARCH $INST_COMP_COMPONENT_INFO_BIN_ARCH\""
grep -q "^INST_COMP_BASE_INFO_INSTALL_OPERATION=fresh" "$1" && echo "INST_COMP_PLUGIN_KEY: KLZ_FRESH"
exit 0
