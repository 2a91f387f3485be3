package com.zenbenex.wickedtvprotvboxapp.callback

class LiveStreamCategoriesCallback(val categoryId: String?, val categoryName: String?, val parentId: Int?)
