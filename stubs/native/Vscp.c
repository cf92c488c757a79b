/* Stand-in for the camera vendor's video stream library (libVscp.so). NetCore.java loads it after
   libPPCS_API.so and before libNetCore.so; every native of com.seldeto.api.NetCore lives in netcore.c
   (the stand-in camera), so this library only has to load and holds one trivial symbol. */
int Vscp_standin_loaded(void) { return 1; }
