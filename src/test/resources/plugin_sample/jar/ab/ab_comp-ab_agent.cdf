component.descriptive_name=KLZ_AGENT_NAME
component.vrmf=06300000
author.component.descriptive_name=KLZ_AGENT_NAME
author.component.vrmf=06300000
callpoint.install.preconfirm.used=y
callpoint.install.preconfirm.executable.type=shell
callpoint.install.preconfirm.executable.name=check.sh
callpoint.install.postinstall.used=n
