/*
 * Built by the XMLTV import; getEPG compares start and stop against its window bounds.
 */
package com.zenbenex.wickedtvprotvboxapp.model

// One programme of the guide, from the panel's XMLTV; start and stop are epoch milliseconds.
class EPGModel {
    var channelID: String? = null
    var title: String? = null
    var description: String? = null
    var start: Long = 0
    var stop: Long = 0
}
