package com.zenbenex.wickedtvprotvboxapp.callback

class VodCategoriesCallback(val categoryId: String?, val categoryName: String?, val parentId: Int?)
