package com.zenbenex.wickedtvprotvboxapp.callback

class GetAppDNSCallback(val result: String?, val serverUrl: String?)
