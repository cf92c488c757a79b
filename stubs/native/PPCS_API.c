/* Stand-in for the camera vendor's P2P transport library (libPPCS_API.so). NetCore.java loads it first,
   before libVscp.so and libNetCore.so; every native of com.seldeto.api.NetCore lives in netcore.c (the
   stand-in camera), so this library only has to load and holds one trivial symbol. */
int PPCS_standin_loaded(void) { return 1; }
