/*
 * One list row: three texts and the image's drawable resource id.
 */
package uz.thunder.munisarizayeva

class MusicItem(val name: String, val musician: String, val time: String, val image: Int)
