/*SYNTHETIC*/ class OpWebservice$1 {
}
