/*
 * Stand-in for the game's own code (libmain.so). The stand-in game's loop lives with its JNI
 * side in SDL.c, so this library holds nothing; the activities load it as they would the game.
 */
