/* Stand-in for libgnustl_shared.so, the C++ runtime that the real libNameSolution.so links
 * against. NameSolution loads it first; it only has to load. */
int gnustl_shared_loaded(void) { return 1; }
