# Fails: its keys must not be reported.
echo "INST_COMP_PLUGIN_KEY: KUX_FAILED"
exit 100
